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
     * 失败
     */
    public void onFailure(ResponseResult<T> result) {}

    /**
     * 未修改（304）的回调
     */
    public void onNotModified(ResponseResult<T> result) {}

    /**
     * 成功响应后的回调
     */
    public abstract void onSuccess(ResponseResult<T> result);
}
