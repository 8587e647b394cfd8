package util.event;

/**
 * Posted when a page asks the home map to show the phone's place.
 */
public class SendLocation {
}
