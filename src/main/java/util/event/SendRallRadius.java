package util.event;

/**
 * Carries the fence being drawn on the home map: its radius in metres and its alarms ("true"/"false").
 */
public class SendRallRadius {
    private int radius;
    private String isin;
    private String isout;

    public SendRallRadius(int radius, String isin, String isout) {
        this.radius = radius;
        this.isin = isin;
        this.isout = isout;
    }

    public int getRadius() {
        return radius;
    }

    public String getIsin() {
        return isin;
    }

    public String getIsout() {
        return isout;
    }
}
