package bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A shop's booking slots of one day, morning and afternoon: each map holds one slot
 * ("HH:mm-HH:mm") and its state ("0" = full).
 */
public class EntityForYue implements Serializable {
    private List<Map<String, String>> am;
    private List<Map<String, String>> pm;

    public List<Map<String, String>> getAm() {
        return am;
    }

    public List<Map<String, String>> getPm() {
        return pm;
    }
}
