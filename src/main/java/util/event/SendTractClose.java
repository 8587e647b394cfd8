package util.event;

/**
 * Posted when the track replay closes.
 */
public class SendTractClose {
}
