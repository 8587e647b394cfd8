package util.event;

import com.amap.api.maps.AMap;

/**
 * Carries the home map that the track replay draws on.
 */
public class SendTractLine {
    private AMap aMap;

    public SendTractLine(AMap aMap) {
        this.aMap = aMap;
    }

    public AMap getaMap() {
        return aMap;
    }
}
