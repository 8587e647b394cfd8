package bean;

import java.util.ArrayList;

/**
 * A reply of the server: {code, msg, data} with a list as data.
 */
public class MessageForSimpleList {
    private String code;
    private String msg;
    private ArrayList<EntityForSimple> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<EntityForSimple> getData() {
        return data;
    }
}
