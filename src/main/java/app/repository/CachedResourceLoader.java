/*
 * Keeps the last loaded data in a plain field that the base loader reads and replaces.
 */
package app.repository;

import app.executor.AppExecutors;

import androidx.lifecycle.MediatorLiveData;

public abstract class CachedResourceLoader<DATA, RESULT> extends BaseResourceLoader<DATA, RESULT> {
    public DATA cachedData;

    public CachedResourceLoader(AppExecutors appExecutors) {
        super(appExecutors);
    }

    /**
     * Uses postValue, so it may be called from any thread.
     */
    public void postCachedData(MediatorLiveData<DATA> liveData) {
        liveData.postValue(cachedData);
    }
}
