package com.valvivo.read.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.valvivo.read.R;
import com.valvivo.read.util.WebViewUtil;

/**
 * The in-app browser: shows the page of the extra "linkurl", with the optional title
 * "web_param_title". While it is open, the web bridge (WebViewUtil) talks to its page.
 */
public class CommonBrowserActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_browser);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("web_param_title");
        titleText.setText(title == null ? "" : title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewUtil.getInstance().initUtil(webView, this);
        webView.loadUrl(getIntent().getStringExtra("linkurl"));
    }

    @Override
    protected void onDestroy() {
        WebViewUtil.getInstance().releseResource();
        super.onDestroy();
    }
}
