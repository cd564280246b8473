/*
 * Loads the pay-method list into the result LiveData. It marks result as loading, then emits
 * cached data. After the cache arrives it calls biz.getPayWayList over HTTP. A successful reply
 * replaces the cache on the disk executor and is re-emitted as success. A failed reply pairs the
 * cached data with the error code and message.
 */
package app.repository;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.pay.repository.remote.PayMethodListResult;

import app.executor.AppExecutors;
import app.network.http.HttpManager;
import app.network.http.HttpRequest;
import app.network.http.TypedCallback;
import app.pay.PaymentCenter;
import pay.method.config.ServerConfigs;

/**
 * Subclasses must also extend CachedResourceLoader because the constructor casts this to it.
 * Remote response data is cast to DATA.
 */
public abstract class BaseResourceLoader<DATA, RESULT> {
    public final AppExecutors appExecutors;

    public final MediatorLiveData<Resource<DATA>> result = new MediatorLiveData<>();

    public BaseResourceLoader(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        // waits for loading
        result.setValue(Resource.loading(null));

        // loads from local
        final CachedResourceLoader<DATA, RESULT> cachedLoader = (CachedResourceLoader<DATA, RESULT>) this;
        final MediatorLiveData<DATA> localSource = new MediatorLiveData<>();
        // postCachedData uses postValue, so the value read on the worker thread still reaches
        // localSource on the main thread.
        AppExecutors.workerThread.execute(() -> cachedLoader.postCachedData(localSource));
        result.addSource(localSource, (data) -> {
            // Removing this observer first means the remote request starts only once, however
            // often localSource emits.
            result.removeSource(localSource);

            // fetches from remote
            HttpRequest request = new HttpRequest(ServerConfigs.defaultConfig.baseUrl(), "api.php?method=biz.getPayWayList");
            request.extension = PaymentCenter.getInstance().commonParams;
            MutableLiveData<ResponseResult<PayMethodListResult>> remoteData = new MutableLiveData<>();
            HttpManager.execute(request, new TypedCallback(PayMethodListResult.class, remoteData));
            // The new observer shows cached values as loading data while the remote call is
            // pending.
            result.addSource(localSource, (data2) -> {
                setResource(Resource.loading(data2));
            });

            result.addSource(remoteData, newData -> {
                // Dropping both sources keeps a later cache emission from overwriting the remote
                // outcome.
                result.removeSource(remoteData);
                result.removeSource(localSource);
                if (newData.isSuccess()) { // 接口请求成功后，更新数据到本地
                    AppExecutors.diskIO.execute(() -> {
                        Object businessData = newData.data;
                        if (businessData != null) {
                            ((CachedResourceLoader<DATA, RESULT>) this).cachedData = (DATA) businessData;
                        }

                        // A fresh source rereads cachedData after the store, so the success
                        // resource carries the stored value.
                        AppExecutors.mainThread.execute(() -> {
                            final CachedResourceLoader<DATA, RESULT> reLoader = (CachedResourceLoader<DATA, RESULT>) this;
                            final MediatorLiveData<DATA> reLoadSource = new MediatorLiveData<>();
                            AppExecutors.workerThread.execute(() -> reLoader.postCachedData(reLoadSource));
                            result.addSource(reLoadSource, (data3) -> {
                                setResource(Resource.success(data3));
                            });
                        });
                    });

                } else { //接口请求失败时，显示错误信息
                    // localSource already holds the cached value, so re-adding it emits that value
                    // with the failure. An empty message falls back to the error's text.
                    result.addSource(localSource, (data4) -> {
                        String msg = newData.getErrorMessage();
                        if (TextUtils.isEmpty(msg) && newData.error != null) {
                            msg = newData.error.toString();
                        }
                        setResource(new Resource<>(Resource.Status.FAILED, data4, newData.code, msg));
                    });

                }
            });
        });
    }

    /**
     * Skips nv when it is the same object as the current value or equals it. Example: current null
     * and nv null stops at the reference check.
     */
    public final void setResource(Resource<DATA> nv) {
        if (result.getValue() != nv && (nv == null || !nv.equals(result.getValue()))) {
            result.setValue(nv);
        }
    }
}
