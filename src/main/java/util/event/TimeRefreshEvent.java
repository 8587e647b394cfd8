package util.event;

/**
 * Posted when a booking slot was picked on page index.
 */
public class TimeRefreshEvent {
    private String index;
    private String id;
    private String content;

    public TimeRefreshEvent(String index, String id, String content) {
        this.index = index;
        this.id = id;
        this.content = content;
    }

    public String getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }
}
