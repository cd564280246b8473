/*
 * Runs a single payment for an order. start packs the JSON arguments into a PayParams and launches
 * the screen. onCreate checks them, then either pays at once with a preselected method or shows a
 * dialog whose choice comes back through onSelect. selectPayMethod builds the matching channel,
 * attaches a callback and calls pay; each outcome is passed on through PaymentCenter and the
 * screen then finishes. The static weixinPaying flag links the callback to onResume, which uses it
 * to spot a return from WeChat that came without a result.
 */
package com.seldatra.android.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.seldatra.android.pay.PayMethod;
import com.seldatra.android.pay.PayParams;
import com.seldatra.android.pay.R;

import app.executor.AppExecutors;
import app.util.GsonUtils;
import app.util.ToastUtils;
import app.pay.PaymentCenter;
import app.common.core.pay.method.PayCallback;
import app.common.core.pay.method.PayChannel;
import app.common.core.pay.method.PayConstants;
import app.common.core.pay.method.channel.AlipayChannel;
import app.common.core.pay.method.channel.BasePayChannel;
import app.common.core.pay.method.channel.GcsbbChannel;
import app.common.core.pay.method.channel.OtherPersonChannel;
import app.common.core.pay.method.channel.WeixinChannel;
import pay.method.dialog.PayMethodDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPayingActivity extends AppCompatActivity implements PayMethodDialog.PayMethodListener {

    // Set while a WeChat payment is in progress; checked again on resume
    public static boolean weixinPaying;

    /**
     * When _3rdParams is present, only the method and the third-party params are passed on.
     * Otherwise the order string is kept, and if no method is named the payMethods array is parsed
     * with Gson into PayMethod objects.
     */
    public static void start(Context context, JSONObject param) {
        String payMethod = param.optString("payMethod", null);
        String tripartiteParams = param.optString("_3rdParams", null);
        if (tripartiteParams != null) {
            PayParams instance = new PayParams();
            instance.payMethod = payMethod;
            instance._3rdParams = tripartiteParams;
            Intent intent = new Intent(context, OrderPayingActivity.class);
            intent.putExtra("_-_order_params_-_", instance);
            // NEW_TASK lets a context that is not an activity, such as the application, start the
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        PayParams instance = new PayParams();
        instance.order = param.optString("order", null);
        instance.payMethod = payMethod;
        if (TextUtils.isEmpty(payMethod)) {
            if (param.has("payMethods")) {
                JSONArray array = param.optJSONArray("payMethods");
                // The anonymous TypeToken subclass keeps the generic ArrayList<PayMethod> type for
                // Gson, which a plain class literal would erase.
                instance.payMethods = GsonUtils.fromJson(array.toString(), new TypeToken<ArrayList<PayMethod>>() {
                }.getType());
            }
        }
        Intent intent = new Intent(context, OrderPayingActivity.class);
        intent.putExtra("_-_order_params_-_", instance);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public View loadingView;
    public PayParams payParams;

    public PayChannel payChannel;
    public boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears a flag left by an earlier instance so that onResume does not treat this start as
        // a return from WeChat.
        weixinPaying = false;

        // On Lollipop and later the status bar is drawn transparent over the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        setContentView(R.layout.pay_activity_playing);

        loadingView = findViewById(R.id.rl_loading);

        PayParams param = (PayParams) getIntent().getSerializableExtra("_-_order_params_-_");
        payParams = param;
        // The screen needs either an order or third-party params; with neither it shows an error
        // toast and closes.
        if (param == null || (TextUtils.isEmpty(param.order) && TextUtils.isEmpty(param._3rdParams))) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }

        // With no method named there must be candidates to offer, or the screen closes the same
        // way.
        if (param.payMethod == null) {
            if (param.payMethods == null || param.payMethods.isEmpty()) {
                ToastUtils.showToast("参数错误");
                finish();
                return;
            }
        }

        // A real selection skips the dialog and pays at once.
        if (param.hasPayMethodSelected()) {
            selectPayMethod(param.payMethod);
            return;
        }

        List<PayMethod> payMethods = param.payMethods;
        // The loading view stays hidden while the user picks a method; selectPayMethod shows it
        // again.
        loadingView.setVisibility(View.GONE);
        PayMethodDialog dialog = new PayMethodDialog(this, payMethods);
        dialog.listener = this;
        dialog.show();
    }

    /**
     * Pays with the named method. A name not found in PayConstants.channels is reported through
     * PaymentCenter with code 10000, and the method returns without finishing. Known names map to
     * a channel class through the fixed switch below.
     */
    public final void selectPayMethod(String payMethod) {
        boolean supported = false;
        for (String value : PayConstants.channels) {
            if (value.equals(payMethod)) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            // 不支持的类型
            PaymentCenter.getInstance().notifyError("10000", getString(R.string.pay_method_not_support));
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        AppExecutors appExecutors = AppExecutors.INSTANCE;
        BasePayChannel channel;
        switch (payMethod) {
            case "alipay":
                channel = new AlipayChannel(this, appExecutors);
                break;
            case "weixin":
                channel = new WeixinChannel(this, appExecutors);
                break;
            case "gcsbb":
                channel = new GcsbbChannel(this, appExecutors);
                break;
            case "otherperson":
                channel = new OtherPersonChannel(this, appExecutors);
                break;
            default:
                channel = null;
        }
        // Kept so that onDestroy can detach the channel.
        payChannel = channel;

        PayCallback callback = new PayCallback() {
            @Override
            public void onStart() {
                // Only a WeChat payment raises the flag that onResume checks.
                OrderPayingActivity.weixinPaying = "weixin".equals(payMethod);
            }

            @Override
            public void onCancel() {
                // Every outcome clears the flag first, so the delayed check in onResume does not
                // report this payment as interrupted.
                OrderPayingActivity.weixinPaying = false;
                notifyCancel();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                OrderPayingActivity.weixinPaying = false;
                notifyError(errCode, errMsg);
            }

            @Override
            public void onSuccess(String data) {
                OrderPayingActivity.weixinPaying = false;
                notifySuccess(data);
            }
        };
        // The callback is attached before pay because the channel reports through it.
        channel.callback = callback;
        channel.pay(payParams);
    }

    @Override
    public void onDestroy() {
        // The flag is static, so it is reset here instead of being left for other instances.
        weixinPaying = false;
        super.onDestroy();
        if (payChannel != null) {
            payChannel.detach();
            payChannel = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Zero animation resources turn off the transition when the screen goes to the background
        // or closes.
        overridePendingTransition(0, 0);
        super.onPause();
        // Lets the delayed check in onResume give up if the screen leaves the foreground again
        // within the delay.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // If the flag is still set 600 ms after the screen comes back to the foreground, an error
        // with code 30205 goes through PaymentCenter and the screen closes. For example, if the
        // screen resumes at 0 ms and a success callback arrives at 300 ms, the flag is cleared and
        // the check at 600 ms does nothing.
        if (weixinPaying) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (paused) return;
                if (weixinPaying) {
                    weixinPaying = false;
                    PaymentCenter.getInstance().notifyError("30205", getString(R.string.pay_err_wx_paused));
                    finish();
                }
            }, 600);
        }
    }

    /**
     * Success and cancel go to each registered PaymentCenter listener, while errors go through
     * PaymentCenter.notifyError, and every path then finishes the screen.
     */
    void notifySuccess(String data) {
        for (PayCallback callback : PaymentCenter.getInstance().listeners) {
            callback.onSuccess(data);
        }
        finish();
    }

    void notifyCancel() {
        for (PayCallback callback : PaymentCenter.getInstance().listeners) {
            callback.onCancel();
        }
        finish();
    }

    void notifyError(String errCode, String errMsg) {
        PaymentCenter.getInstance().notifyError(errCode, errMsg);
        finish();
    }

    @Override
    public boolean isHidden(String method) {
        return false;
    }

    @Override
    public void onCancel() {
        // Dismissing the dialog without a choice closes the screen and notifies no listener.
        finish();
    }

    @Override
    public void onSelect(String method) {
        selectPayMethod(method);
    }
}
