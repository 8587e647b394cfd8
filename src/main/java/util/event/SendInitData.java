package util.event;

/**
 * Tells the home page which page it shows (1 fences, 2 trace).
 */
public class SendInitData {
    private int page;

    public SendInitData(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
