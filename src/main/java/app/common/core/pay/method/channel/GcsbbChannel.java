/*
 * Channel that settles payment without an external app. It parses the order JSON as an
 * OrderPrePayingResult subtype and reports success with its paySuccessUrl. If parsing yields null,
 * it fails with code 32001 and a resource message.
 */
package app.common.core.pay.method.channel;

import android.content.Context;

import com.seldatra.android.pay.R;
import com.seldatra.android.pay.repository.remote.result.OrderPrePayingResult;

import app.executor.AppExecutors;
import app.util.GsonUtils;

/** gcsbb 渠道实现 */
public class GcsbbChannel extends BasePayChannel {

    public GcsbbChannel(Context context, AppExecutors appExecutors) {
        super(context, appExecutors);
    }

    @Override
    public String channelName() {
        return "gcsbb";
    }

    @Override
    public void pay(String orderInfo) {

        // 解析result信息
        OrderPrePayingResult result = GsonUtils.fromJson(orderInfo, GcsbbResult.class);
        // Any non-null parse counts as success, even when paySuccessUrl is null.
        if (result != null) {
            //支付成功
            succeed(result.paySuccessUrl);
        } else {
            //支付参数为空
            failWithRes("32001", R.string.pay_err_param_null);
        }
    }

    /**
     * 解析支付结果
     */
    public static class GcsbbResult extends OrderPrePayingResult {

    }
}
