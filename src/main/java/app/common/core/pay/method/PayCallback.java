package app.common.core.pay.method;

/**
 * 支付回调接口
 */
public interface PayCallback {

    /** 开始付款 */
    void onStart();


    /**
     * 支付成功
     * @param result
     */
    void onSuccess(String result);


    /**
     * @param errCode 具体错误码
     * @param errMsg
     */
    void onError(String errCode, String errMsg);


    /** 取消 */
    void onCancel();


}
