/*
 * Cached loader whose stored data and final result share one type.
 */
package app.repository;

import app.executor.AppExecutors;

public abstract class SimpleResourceLoader<RESULT> extends CachedResourceLoader<RESULT, RESULT> {
    public SimpleResourceLoader(AppExecutors appExecutors) {
        super(appExecutors);
    }
}
