/*
 * Channel that parses the order JSON as an OrderPrePayingResult subtype and settles it locally.
 * Only an orderAmount of exactly "0" succeeds with paySuccessUrl. Any other amount fails with
 * 32102, and a null parse fails with 32101.
 */
package app.common.core.pay.method.channel;

import android.content.Context;

import com.seldatra.android.pay.R;
import com.seldatra.android.pay.repository.remote.result.OrderPrePayingResult;

import app.executor.AppExecutors;
import app.util.GsonUtils;

/**
 * otherperson 渠道实现
 */
public class OtherPersonChannel extends BasePayChannel {

    public OtherPersonChannel(Context context, AppExecutors appExecutors) {
        super(context, appExecutors);
    }

    @Override
    public String channelName() {
        return "otherperson";
    }

    @Override
    public void pay(String orderInfo) {
        // 解析result信息
        OrderPrePayingResult result = GsonUtils.fromJson(orderInfo, OtherPersonResult.class);
        if (result != null) {
            //金额为0，直接视为支付成功
            if(result.orderAmount != null && result.orderAmount.equals("0")) {
                succeed(result.paySuccessUrl);
                return;
            }
            failWithRes("32102", R.string.pay_err_open_act);
        } else {
            //支付参数为空
            failWithRes("32101", R.string.pay_err_param_null);
        }
    }

    /**
     * 解析支付结果
     */
    public static class OtherPersonResult extends OrderPrePayingResult {

    }
}
