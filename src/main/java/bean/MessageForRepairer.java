package bean;

/**
 * The reply of the repairer list (axq/repairer/list); nothing reads it yet.
 */
public class MessageForRepairer {
}
