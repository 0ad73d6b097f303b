package image.transform;

/**
 * The event sink handed to app.core.Dispatcher; nothing calls a member of it yet.
 */
public class EventLogger {
}
