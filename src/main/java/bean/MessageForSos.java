/*
 * getData().getAlarms() yields the list. Either step is null when the reply lacks that key,
 * because Gson leaves absent fields unset.
 */
package bean;

import java.util.ArrayList;

/**
 * The reply of the alarm lists: {code, msg, data: {alarms: [...]}}.
 */
public class MessageForSos {
    private String code;
    private String msg;
    private Alarms data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Alarms getData() {
        return data;
    }

    public static class Alarms {
        private ArrayList<EntityForSimple> alarms;

        public ArrayList<EntityForSimple> getAlarms() {
            return alarms;
        }
    }
}
