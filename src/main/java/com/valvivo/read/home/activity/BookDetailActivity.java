package com.valvivo.read.home.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.util.WebViewUtil;

/**
 * Opened by a book-list message: shows the user's book list (the one the home tab loaded) in the
 * in-app browser.
 */
public class BookDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = AppContext.getInstance().booklistUrl;
        if (url != null && !"".equals(url)) {
            Intent intent = new Intent(this, CommonBrowserActivity.class);
            intent.putExtra("linkurl", WebViewUtil.getInstance().handleUrl(url, null));
            startActivity(intent);
        } else {
            showToast("书单正在准备中，请稍后再试");
        }
        finish();
    }
}
