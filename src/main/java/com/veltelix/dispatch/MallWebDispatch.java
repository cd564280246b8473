/*
 * Unlike WebOpenDispatch, this starts the activity even when the link has no url parameter; the
 * extra carries whatever queryParams.get returns.
 */
package com.veltelix.dispatch;

import android.content.Context;
import android.content.Intent;

import com.veltelix.youzan.YouzanBrowserActivity;

import app.dispatch.Scheme;
import app.dispatch.UriDispatch;

/**
 * /mall/web?url=...：在商城页打开 url
 */
public class MallWebDispatch extends UriDispatch {

	public MallWebDispatch(Scheme scheme) {
		super(scheme);
	}

	@Override
	public void handle(Context context) {
		Intent intent = new Intent(context, YouzanBrowserActivity.class);
		// key_url is the same extra that YouzunUtils.openYouzanPage sets.
		intent.putExtra("key_url", mScheme.queryParams.get("url"));
		context.startActivity(intent);
	}
}
