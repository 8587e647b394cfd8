package util.event;

/**
 * Posted when a chat message came from userId.
 */
public class EaseShowRedPoint {
    private String userId;

    public EaseShowRedPoint(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
