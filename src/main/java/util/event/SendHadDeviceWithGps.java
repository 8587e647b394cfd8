package util.event;

/**
 * Posted when the home car has no GPS device.
 */
public class SendHadDeviceWithGps {
    private boolean had;

    public SendHadDeviceWithGps(boolean had) {
        this.had = had;
    }
}
