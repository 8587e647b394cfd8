package util.event;

/**
 * Posted when a page asks the home map to show the car.
 */
public class SendGpsLocation {
}
