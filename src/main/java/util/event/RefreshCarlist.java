package util.event;

/**
 * Posted when a car was added, changed or deleted: the me page reloads its cars.
 */
public class RefreshCarlist {
}
