package util.event;

/**
 * Tells whether the home car has a GPS device.
 */
public class SendDeviceHas {
    private boolean has;

    public SendDeviceHas(boolean has) {
        this.has = has;
    }

    public boolean isHas() {
        return has;
    }
}
