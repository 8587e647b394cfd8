package util.event;

/**
 * The answer of the WeChat pay request sent by SonActivity.genPayReq: paid or not.
 */
public class PayResultEvent {
    private boolean paid;

    public PayResultEvent(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }
}
