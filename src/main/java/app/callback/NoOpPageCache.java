/*
 * PageCache that keeps nothing: every lookup misses and every store is dropped.
 */
package app.callback;

import app.cache.CachedPage;

public class NoOpPageCache implements PageCache {
	public CachedPage lookup(String url)
	{
		return null;
	}

    public void store(String url, CachedPage page)
	{
			
	}
}
