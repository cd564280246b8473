/*
 * Channel that sends a parsed order to the WeChat app through the open SDK and receives the
 * outcome later through a process-wide holder. The constructor creates and registers the API with
 * the app id from PaymentCenter. It then installs a lambda on WxResponseHolder that maps the
 * response code to cancel, success or failure. pay parses the order, checks the app's supported
 * API level and sends a PayReq. The outcome arrives asynchronously through the holder's callback,
 * not from sendReq. detach unhooks the holder and releases the API before the base cleanup.
 */
package app.common.core.pay.method.channel;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.pay.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.executor.AppExecutors;
import app.executor.DataCallback;
import app.pay.PaymentCenter;
import app.util.GsonUtils;

import java.io.Serializable;

/**
 * 微信支付
 */
public class WeixinChannel extends BasePayChannel {
    /** 微信支付订单信息 */
    public WeixinOrder pendingOrder;
    /** 微信Pay Api接口 */
    public IWXAPI api;
    /** 微信响应回调 */
    public WxResponseHolder responseHandler;

    /**
     * 构造
     * @param activity
     */
    public WeixinChannel(Context activity, AppExecutors appExecutors) {
        super(activity, appExecutors);

        //构建Api接口
        this.api = WXAPIFactory.createWXAPI(activity, PaymentCenter.getInstance().wechatId);
        this.api.registerApp(PaymentCenter.getInstance().wechatId);

        //构造回调
        this.responseHandler = WxResponseHolder.getInstance();
        this.responseHandler.callback = (data, resp) -> {
            // A null response fails with code 30204.
            if (resp == null) {
                failWithRes(buildErrorCode(30204), R.string.pay_err_wx_resp_null);
                return;
            }

            // User cancel goes through cancel, and ERR_OK reports an empty success string. Any
            // other code fails with 30204 plus the code, so errCode -1 gives "30204--1" because
            // the negative sign follows the dash.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    cancel();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if(pendingOrder != null) {
                        if (callback != null) {
                            callback.onSuccess("");
                            callback = null;
                        }
                    } else  {
                        if (callback != null) {
                            callback.onSuccess("");
                            callback = null;
                        }
                    }
                    break;
                //支付失败
                default:
                    fail(buildErrorCode(30204, "" + resp.errCode), resp.errStr);
                    break;
            }
        };
    }

    /**
     * 释放变量
     */
    @Override
    public void detach() {
        // The holder outlives this channel, so its callback is cleared before the reference is
        // dropped. Each field is dereferenced and then set to null, so detach expects to run only
        // once.
        this.responseHandler.callback = null;
        this.responseHandler = null;
        this.api.detach();
        this.api = null;
        super.detach();
    }

    @Override
    public String channelName() {
        return "weixin";
    }

    @Override
    public void pay(String orderInfo) {
        // 解析result信息
        WeixinOrder order = GsonUtils.fromJson(orderInfo, WeixinOrder.class);
        // A null parse fails with 30201 before pendingOrder is replaced.
        if (order == null) {
            failWithRes(buildErrorCode(30201), R.string.pay_err_param_null);
            return;
        }
        //保存order
        this.pendingOrder = order;

        // 检查Api是否支持
        int wxSdkVersion = this.api.getWXAppSupportAPI();
        // A supported API level below PAY_SUPPORTED_SDK_INT fails with 30202 and sends no request,
        // though pendingOrder is already set.
        if (wxSdkVersion < Build.PAY_SUPPORTED_SDK_INT) {
            failWithRes(buildErrorCode(30202), R.string.pay_err_wx_no_support);
            return;
        }

        // 调起微信APP的支付页面
        PayReq req = new PayReq();
        // Each PayReq field is copied verbatim from the server JSON, read under the lowercase keys
        // declared on WeixinOrder.
        req.appId = order.appId;
        req.partnerId = order.partnerId;
        req.prepayId = order.prepayId;
        req.packageValue = order.packageValue;
        req.nonceStr = order.nonceStr;
        req.timeStamp = order.timeStamp;
        req.sign = order.sign;
        // false fails with 30203; true only means the request was handed to the app, and the
        // result comes later through responseHandler.
        if (!this.api.sendReq(req)) {
            //参数校验失败
            failWithRes(buildErrorCode(30203), R.string.pay_err_wx_check_failed);
        }
    }

    /**
     * 支付错误码
     */
    public final String buildErrorCode(int code) {
        // Example: 30201 gives "30201" with no suffix.
        return buildErrorCode(code, null);
    }

    public final String buildErrorCode(int code, String errCode) {
        // Same format as the Alipay builder: (30204, "-2") gives "30204--2".
        return "" + code + (errCode != null ? "-" + errCode : "");
    }

    /**
     * 微信支付参数
     */
    public static class WeixinOrder implements Serializable {
        /**
         * SerializedName maps the server's lowercase keys, and "package" maps to packageValue
         * because package is a Java keyword.
         */
        @SerializedName("appid")
        public String appId;
        @SerializedName("partnerid")
        public String partnerId;
        @SerializedName("prepayid")
        public String prepayId;
        @SerializedName("package")
        public String packageValue;
        @SerializedName("noncestr")
        public String nonceStr;
        @SerializedName("timestamp")
        public String timeStamp;
        @SerializedName("sign")
        public String sign;
    }

    /**
     * 用于接收所有微信的请求响应
     */
    public static class WxResponseHolder {
        /**
         * 持有对象单例
         */
        public static WxResponseHolder instance;
        /**
         * Each WeixinChannel constructor sets this, and detach clears it.
         */
        public DataCallback<BaseResp> callback = null;

        /**
         * 获取回调对象
         */
        public static WxResponseHolder getInstance() {
            // Creates the single holder lazily, locking only while none exists yet.
            if (instance == null) {
                synchronized (WxResponseHolder.class) {
                    if (instance == null) {
                        instance = new WxResponseHolder();
                    }
                }
            }
            return instance;
        }

    }
}
