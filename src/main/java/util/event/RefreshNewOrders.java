package util.event;

/**
 * Asks the home service panel to reload the ongoing orders.
 */
public class RefreshNewOrders {
}
