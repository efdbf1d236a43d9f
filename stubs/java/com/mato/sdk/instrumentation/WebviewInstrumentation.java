// Stand-in for Mato (com.mato.sdk): a plain stand-in, called members only.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

    public static void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }
}
