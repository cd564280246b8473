/*
 * Reads url and title from the parsed link's query parameters and hands them to
 * WebViewActivity.launch.
 */
package com.veltelix.dispatch;

import android.content.Context;

import com.seldatra.android.browser.WebViewActivity;

import app.dispatch.Scheme;
import app.dispatch.UriDispatch;

/**
 * /webopen?url=...&title=...：在 WebViewActivity 打开 url
 */
public class WebOpenDispatch extends UriDispatch {

	public WebOpenDispatch(Scheme scheme) {
		super(scheme);
	}

	@Override
	public void handle(Context context) {
		String url = mScheme.queryParams.get("url");
		// A missing url ends the dispatch silently, while a missing title is passed on as it
		// comes.
		if (url == null) {
			return;
		}
		WebViewActivity.launch(context, url, mScheme.queryParams.get("title"), 0, 0);
	}
}
