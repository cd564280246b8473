/*
 * Contract for caching CachedPage objects keyed by a URL string.
 */
package app.callback;

import app.cache.CachedPage;

public interface PageCache {
	CachedPage lookup(String url);
    void store(String url, CachedPage page);
}
