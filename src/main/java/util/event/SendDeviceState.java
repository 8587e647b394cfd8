package util.event;

/**
 * Tells whether the home car is armed.
 */
public class SendDeviceState {
    private boolean open;

    public SendDeviceState(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
