package com.valvivo.read.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.valvivo.read.R;
import com.valvivo.read.home.activity.LabelSelectActivity;
import com.valvivo.read.home.api.BookApi;
import com.valvivo.read.home.entity.BookTag;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.service.activity.PublicAccountMsgActivity;
import com.valvivo.read.util.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app browser: shows the page of the extra "linkurl", with the optional title
 * "web_param_title". While it is open, the web bridge (WebViewUtil) talks to its page, and the
 * page reaches the app as "app" (selectTags). A public account's page ("position") also opens that
 * account's messages.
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
        webView.addJavascriptInterface(this, "app");
        webView.loadUrl(getIntent().getStringExtra("linkurl"));
        final int position = getIntent().getIntExtra("position", -1);
        if (position >= 0) {
            View msgButton = findViewById(R.id.iv_public_account_msg);
            msgButton.setVisibility(View.VISIBLE);
            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommonBrowserActivity.this, PublicAccountMsgActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Called by the page: the interest-tag picker opens with the server's tags and hands the chosen
     * ids back to the page through WebViewUtil.handleAddExtBooks.
     */
    @JavascriptInterface
    public void selectTags() {
        new BookApi().getBookTags(new AppRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onAppRequest(int code, String msg, Object tags) {
                if (code == 0) {
                    Intent intent = new Intent(CommonBrowserActivity.this, LabelSelectActivity.class);
                    intent.putExtra("com.valvivo.read.tag", new ArrayList<BookTag>((List<BookTag>) tags));
                    startActivity(intent);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /** The bridge talks to the browser that shows: it is bound again when one comes back. */
    @Override
    protected void onResume() {
        super.onResume();
        WebViewUtil.getInstance().initUtil(webView, this);
    }

    /** A closing browser lets go of the bridge before the screen under it resumes. */
    @Override
    protected void onPause() {
        if (isFinishing()) {
            WebViewUtil.getInstance().releseResource();
        }
        super.onPause();
    }
}
