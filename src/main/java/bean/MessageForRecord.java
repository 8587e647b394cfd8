package bean;

/**
 * The reply of a car's voice recordings (app/media/getAudioes); nothing reads it yet.
 */
public class MessageForRecord {
}
