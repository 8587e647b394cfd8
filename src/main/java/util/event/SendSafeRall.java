package util.event;

/**
 * Posted when the home map leaves fence drawing.
 */
public class SendSafeRall {
    private boolean safe;

    public SendSafeRall(boolean safe) {
        this.safe = safe;
    }
}
