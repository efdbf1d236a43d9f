// Stand-in for Mato (com.mato.sdk): a plain stand-in, called members only.
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {

    public static void supportWebview(Context context) {
    }

    public static void start(Context context) {
    }
}
