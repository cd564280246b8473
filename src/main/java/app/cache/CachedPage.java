package app.cache;

/**
 * A page kept by a {@link app.callback.PageCache} under its URL.
 */
public class CachedPage {
}
