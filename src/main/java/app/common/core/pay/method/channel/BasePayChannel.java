/*
 * Shared base for payment channels. It holds the context, the executors, one PayCallback and a
 * lifecycle registry, and turns server data into a call to the subclass's pay(String).
 * handleResult validates the result and extracts payInfo by request url. For alipay that is the
 * alipay_request_str JSON field, and other channels use the data unchanged. It then calls onStart
 * and pay. fail, failWithRes, cancel and succeed each invoke the callback and then clear it, so
 * once an outcome is reported, later reports are dropped until callback is set again.
 */
package app.common.core.pay.method.channel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.pay.PayParams;
import com.seldatra.android.pay.R;

import app.executor.AppExecutors;
import pay.method.config.ApiRequest;
import app.common.core.pay.method.PayCallback;
import app.common.core.pay.method.PayChannel;
import app.common.core.pay.method.PayConstants;
import app.util.GsonUtils;

import java.io.Serializable;

/**
 * 支付实现的基础类
 */
public abstract class BasePayChannel implements PayChannel, LifecycleOwner {
    public AppExecutors appExecutors;
    public PayCallback callback;
    public Context context;
    /**
     * The registry uses this channel as its owner, and in this class only detach changes its
     * state, moving it to DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * 构造
     * @param appExecutors
     */
    public BasePayChannel(Context context, AppExecutors appExecutors) {
        this.context = context;
        this.appExecutors = appExecutors;
    }

    /**
     * 销毁
     */
    @Override
    public void detach() {
        // Clearing callback first means any outcome arriving after detach is silently dropped.
        this.callback = null;
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /**
     * 获取信息
     */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * 支付失败
     * @param errCode
     * @param errMsg
     */
    public void fail(String errCode, String errMsg) {
        if (callback != null) {
            callback.onError(errCode, errMsg);
            callback = null;
        }
    }

    /**
     * 支付失败(由资源文件定义错误信息)
     * @param errCode 错误码
     * @param errResId 错误信息资源ID
     */
    public void failWithRes(String errCode, int errResId) {
        // The message is resolved before the null check, so context must be non-null even when no
        // callback is set.
        String errMsg = context.getString(errResId);
        if (callback != null) {
            callback.onError(errCode, errMsg);
            callback = null;
        }
    }

    /**
     * 支付取消
     */
    public void cancel() {
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
    }

    /**
     * 支付成功
     * @param data
     */
    public void succeed(String data) {
        if (callback != null) {
            callback.onSuccess(data);
            callback = null;
        }
    }

    /**
     * 支付：以 _3rdParams（为空时用 order）作为渠道数据，交给 handleResult 解析
     */
    public void pay(PayParams p) {
        // The local request's url is the channel name, so handleResult picks the parsing branch
        // for this channel; for AlipayChannel it is "alipay".
        ApiRequest request = new ApiRequest();
        request.url = channelName();
        ResponseResult<String> result = new ResponseResult<>();
        result.data = !TextUtils.isEmpty(p._3rdParams) ? p._3rdParams : p.order;
        handleResult(request, result);
    }


    /**
     * 通过网络返回的数据解析出渠道对应的payInfo
     * @param request 原始请求（通过 req.url 辨别当前数据是什么渠道的数据）
     * @param result 网络返回数据
     */
    public void handleResult(ApiRequest request, ResponseResult result) {
        if (result != null) {
            // Error codes: empty payInfo gives "20000", and a non-success result gives "20000-"
            // plus result.code, so code 401 gives "20000-401".
            if (result.isSuccess()) {
                String data = (String) result.data;
                // A String switch throws NullPointerException when request.url is null; gcsbb and
                // otherperson match no case and keep data unchanged.
                switch (request.url) {
                    case PayConstants.CHANNEL_ALI_PAY:
                        // If the parsed order or its requestStr is null, data ends up null and the
                        // failure branch below reports 20000.
                        AlipayOrder order = GsonUtils.fromJson(data, AlipayOrder.class);
                        data = order == null ? null : order.requestStr;
                        break;
                    case PayConstants.CHANNEL_WX_PAY:
                        break;
                }
                if (!TextUtils.isEmpty(data)) {
                    // 开始调用渠道SDK进行支付
                    //回调
                    if (callback != null) {
                        callback.onStart();
                    }
                    // onStart is sent before the channel call, and the subclass's pay(String)
                    // reports its own outcome afterwards.
                    pay(data);
                } else {
                    //支付请求错误
                    fail("20000", result.getErrorMessage());
                }
            } else {
                //获取支付参数失败
                fail("20000" + "-" + result.code, result.getErrorMessage());
            }
        } else {
            // A null result fails with plain code 20000 and a message from resources.
            failWithRes("20000", R.string.pay_err_idd_pay_param_failed);
        }
    }

    /**
     * Ali 响应信息
     */
    public static class AlipayOrder implements Serializable {
        /**
         * Gson fills requestStr from the alipay_request_str key of the server JSON.
         */
        @SerializedName("alipay_request_str")
        public String requestStr;
    }
}
