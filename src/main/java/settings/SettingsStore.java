package settings;

/**
 * The settings store handed to app.core.Dispatcher; nothing calls a member of it yet.
 */
public class SettingsStore {
}
