package app.network.http;

import com.seldatra.android.network.ResponseResult;

import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Type;

/**
 * 定义一个类型回调
 */
public final class TypedCallback extends ResponseCallback {
    /**
     * Fixed at construction; the same type is reported for every response this callback handles.
     */
    public final Type type;
    public final MutableLiveData callback;

    /**
     * 构造
     */
    public TypedCallback(Type type, MutableLiveData callback) {
        this.type = type;
        this.callback = callback;
    }

    /**
     * 获取type
     */
    @Override
    public Type responseType() {
        return type;
    }

    /**
     * 实现未修改回调
     */
    @Override
    public void onNotModified(ResponseResult result) {
        // Not-modified, success and failure all go to the same single handler, so it cannot tell them
        // apart by call path alone.
        callback.postValue(result);
    }

    /**
     * 实现成功回调
     */
    @Override
    public void onSuccess(ResponseResult result) {
        callback.postValue(result);
    }

    /**
     * 实现错误回调
     */
    @Override
    public void onFailure(ResponseResult result) {
        callback.postValue(result);
    }
}
