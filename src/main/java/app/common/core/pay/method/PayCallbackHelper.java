/*
 * Final class offering a static bind entry point for a PayCallback.
 */
package app.common.core.pay.method;

/**
 * 管理支付回调
 */
public final class PayCallbackHelper {

    public static void bind(PayCallback callback) {
    }


}
