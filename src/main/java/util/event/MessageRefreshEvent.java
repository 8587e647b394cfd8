package util.event;

/**
 * Posted when a push told of an order's new state: lists and order screens reload.
 */
public class MessageRefreshEvent {
}
