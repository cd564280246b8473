package app.network.http;

import com.seldatra.android.network.ResponseResult;

import java.lang.reflect.Type;

/**
 * 定义一个响应回调
 * @param <T> 数据类型Type
 */
public abstract class ResponseCallback<T> {
    /**
     * 抽象T
     * @return Type (泛型类型)
     */
    public abstract Type responseType();

    /**
     * 成功响应后的回调
     */
    public void onSuccess(ResponseResult<T> result) {}

    /**
     * 失败
     */
    public void onError(ResponseResult<T> result) {}

    /**
     * 响应完成以后的回调
     */
    public abstract void onComplete(ResponseResult<T> result);
}
