package util.event;

/**
 * Posted when the live trace stops.
 */
public class SendTraceStop {
    private boolean stop;

    public SendTraceStop(boolean stop) {
        this.stop = stop;
    }
}
