/*
 * Channel identifier strings, each equal to one channel class's channelName result and used as the
 * switch labels in BasePayChannel.handleResult, plus a public, reassignable array listing all
 * four.
 */
package app.common.core.pay.method;

/**
 * 支付参数
 */
public class PayConstants {

    /**
     * 支付渠道标识符
     */
    public final static String CHANNEL_GCSBB = "gcsbb";
    public final static String CHANNEL_ALI_PAY = "alipay";                  //支付宝
    public final static String CHANNEL_WX_PAY = "weixin";                   //微信
    public final static String CHANNEL_OTHER_PERSON = "otherperson";

    /**
     * 支持的渠道配置
     */
    public static String[] channels = {
            CHANNEL_GCSBB,
            CHANNEL_ALI_PAY,
            CHANNEL_WX_PAY,
            CHANNEL_OTHER_PERSON
    };

}
