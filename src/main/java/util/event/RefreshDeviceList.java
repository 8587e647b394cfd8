package util.event;

/**
 * Asks the home page to reload its cars.
 */
public class RefreshDeviceList {
}
