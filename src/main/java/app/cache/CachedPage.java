package app.cache;

/**
 * A page kept by a {@link app.callback.Listener} under its URL.
 */
public class CachedPage {
}
