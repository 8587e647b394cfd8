package util.event;

/**
 * Carries the car's new place for the live trace on the home map.
 */
public class SendTrace {
    private String lat;
    private String lng;
    private String icon;
    private String devicename;

    public SendTrace(String lat, String lng, String icon, String devicename) {
        this.lat = lat;
        this.lng = lng;
        this.icon = icon;
        this.devicename = devicename;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIcon() {
        return icon;
    }

    public String getDevicename() {
        return devicename;
    }
}
