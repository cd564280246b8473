/*
 * Runs when a routed link resolves to this dispatch and starts YouzanBrowserActivity with no
 * key_url extra, unlike MallWebDispatch.
 */
package com.veltelix.dispatch;

import android.content.Context;
import android.content.Intent;

import com.veltelix.youzan.YouzanBrowserActivity;

import app.dispatch.Scheme;
import app.dispatch.UriDispatch;

/**
 * /mall/home：打开商城首页
 */
public class MallHomeDispatch extends UriDispatch {

	public MallHomeDispatch(Scheme scheme) {
		super(scheme);
	}

	@Override
	public void handle(Context context) {
		context.startActivity(new Intent(context, YouzanBrowserActivity.class));
	}
}
