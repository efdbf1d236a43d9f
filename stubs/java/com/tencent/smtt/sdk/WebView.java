// Stand-in for Tencent X5 (com.tencent.smtt.sdk): a plain stand-in over android.webkit.WebView, called members only.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
