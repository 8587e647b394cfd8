package util.event;

/**
 * Asks the fence list to reload.
 */
public class SendRefreshRalllist {
    private boolean refresh;

    public SendRefreshRalllist(boolean refresh) {
        this.refresh = refresh;
    }
}
