/*
 * Receives WeChat payment results. The WeChat SDK API, created with PaymentCenter's app id, sends
 * each delivered intent to onReq or onResp. Pay responses go to the callback held by
 * WeixinChannel.WxResponseHolder, and then the screen closes.
 */
package com.seldatra.android.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldatra.android.pay.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.executor.DataCallback;
import app.pay.PaymentCenter;
import app.common.core.pay.method.channel.WeixinChannel;

public class WXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, PaymentCenter.getInstance().wechatId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent up to date for the new delivery, which is then handled the
        // same way as the first one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // don't care
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any other response type returns without finishing the screen.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        DataCallback<BaseResp> callback = WeixinChannel.WxResponseHolder.getInstance().callback;
        if (callback != null) {
            // If no callback is registered the response is dropped, but the screen still finishes.
            callback.onResult(1, baseResp);
        }

        finish();
    }
}
