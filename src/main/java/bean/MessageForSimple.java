package bean;

/**
 * A reply of the server: {code, msg, data} with one object as data.
 */
public class MessageForSimple {
    private String code;
    private String msg;
    private EntityForSimple data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public EntityForSimple getData() {
        return data;
    }
}
