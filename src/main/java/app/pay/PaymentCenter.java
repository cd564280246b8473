package app.pay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.core.pay.method.PayCallback;
import auth.jwt.TokenProvider;

/**
 * 支付结果分发中心
 */
public class PaymentCenter {

    private static final PaymentCenter INSTANCE = new PaymentCenter();

    public static PaymentCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners remove themselves while being told, so the list must allow that during iteration.
     */
    public final List<PayCallback> listeners = new CopyOnWriteArrayList<>();

    /** 微信 app id */
    public String wechatId = "";

    /** 请求公共参数 */
    public TokenProvider commonParams;

    /**
     * Iteration runs over a copy-on-write snapshot, so a callback that removes itself in onError
     * does not break the loop, and every listener present at the start is told.
     */
    public void notifyError(String code, String msg) {
        for (PayCallback callback : listeners) {
            callback.onError(code, msg);
        }
    }
}
