package util.event;

/**
 * Carries the home map's address.
 */
public class SendAddress {
    private String address;

    public SendAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
