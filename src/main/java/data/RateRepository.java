package data;

/**
 * The rate store handed to app.core.Dispatcher; nothing calls a member of it yet.
 */
public class RateRepository {
}
