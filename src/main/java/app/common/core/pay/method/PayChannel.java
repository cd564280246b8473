package app.common.core.pay.method;

/**
 * 支付抽象
 */
public interface PayChannel {
    /**
     * 获取渠道名称
     */
    String channelName();
    /** 支付 */
    void pay(String payInfo);
    /** 释放变量 */
    void detach();


}
