/*
 * Payment channel that hands an order string to the SDK's PayTask in a worker task and reports the
 * returned status through the shared callback. An empty order fails at once with code 30101. The
 * raw status map is parsed into AlipayResult. Status 9000 reports success with an empty string,
 * 6001 goes through cancel, and any other status fails with 30110 plus the status and the memo
 * text. detach drops the task before the base cleanup.
 */
package app.common.core.pay.method.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.seldatra.android.pay.R;

import java.util.Map;

import app.executor.AppExecutors;
import app.util.task.SimpleTask;

/**
 * 支付宝实现
 */
public class AlipayChannel extends BasePayChannel {
    /** 支付宝支付任务对象 */
    public PayTask payTask;

    public AlipayChannel(Activity act, AppExecutors appExecutors) {
        super(act, appExecutors);
        // One PayTask is built from the activity per channel and reused by every pay call until
        // detach.
        this.payTask = new PayTask(act);
    }

    @Override
    public void detach() {
        this.payTask = null;
        super.detach();
    }

    @Override
    public String channelName() {
        return "alipay";
    }

    @Override
    public void pay(String orderInfo) {
        /** 具体支付流程 */
        if (TextUtils.isEmpty(orderInfo)) {
            failWithRes(buildErrorCode(30101, null), R.string.pay_err_ali_param_null);
            return;
        }

        /** 开启子线程支付 */
        PayTask task = payTask;
        // payV2 is a synchronous SDK call, so it runs inside the worker task; its parsed result is
        // then passed to onPostExecuteForeground.
        AppExecutors.runInWorkerThread(new SimpleTask() {
            @Override
            public Object onDoInBackground() {
                // The task taken when pay was called, as detach clears the field.
                Map<String, String> result = task.payV2(orderInfo, true);
                return new AlipayResult(result);
            }

            @Override
            public void onPostExecuteForeground(Object o) {
                AlipayResult result = (AlipayResult) o;
                String resultStatus = result.resultStatus;
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (callback != null) {
                        callback.onSuccess("");
                        callback = null;
                    }
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    cancel();
                } else {
                    // Example: status 4000 gives code "30110-4000"; a null status gives just
                    // "30110".
                    fail(buildErrorCode(30110, resultStatus), result.memo);
                }
            }
        });
    }

    /**
     * 构造错误码
     * @param resultStatus 支付产生的状态码
     * @return 拼装后错误码
     */
    public final String buildErrorCode(int code, String resultStatus) {
        // Joins the code and status with a dash: (30110, "4000") gives "30110-4000", and (30101,
        // null) gives "30101".
        return "" + code + (resultStatus != null ? "-" + resultStatus : "");
    }

    /**
     * 解析Ali Pay结果
     */
    public static class AlipayResult {
        public String resultStatus;
        public String result;
        public String memo;

        /**
         * A null map leaves all three fields null, so the result takes the failure branch with
         * code "30110" and a null memo. Keys other than the three listed are ignored.
         */
        public AlipayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            // Produces text like resultStatus={9000};memo={...};result={...}, and a null field
            // prints as null.
            StringBuilder sb = new StringBuilder("resultStatus={");
            sb.append(resultStatus);
            sb.append("};memo={");
            sb.append(memo);
            sb.append("};result={");
            sb.append(result);
            sb.append("}");
            return sb.toString();
        }
    }

}
