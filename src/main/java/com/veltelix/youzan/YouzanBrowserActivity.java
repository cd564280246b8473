/*
 * Hosts a Youzan SDK browser. onCreate loads the key_url extra, or a default home page when the
 * extra is missing or empty, and copies each page title into the title label. The header back
 * image and the system back key share one path, which steps back through the web history before it
 * leaves the screen.
 */
package com.veltelix.youzan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.seldatra.android.ilisten.pinyin.R;

import com.youzan.androidsdk.basic.YouzanBrowser;

public class YouzanBrowserActivity extends Activity implements View.OnClickListener {

    public YouzanBrowser browser;
    public TextView titleLabel;

    @Override
    public void onBackPressed() {
        // If pageGoBack returns false even though pageCanGoBack reported history, the default back
        // handling runs and closes the screen.
        if (browser.pageCanGoBack()) {
            if (!browser.pageGoBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mYouzanBackImg) {
            // The header back image reuses onBackPressed so that both act the same way.
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.youzan_browser_activity);

        titleLabel = this.findViewById(R.id.mYouzanTitleLabel);
        browser = this.findViewById(R.id.mYouzanBrowser);

        this.findViewById(R.id.mYouzanBackImg).setOnClickListener(this);

        String url = this.getIntent().getStringExtra("key_url");
        Log.d("YouzanBrowserActivity", "" + url);
        if (TextUtils.isEmpty(url)) {
            browser.loadUrl("https://shop.example/home");
        } else {
            browser.loadUrl(url);
        }
        // The title label is updated each time the WebView reports the current page's title.
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                titleLabel.setText(title);
            }
        });
    }
}
