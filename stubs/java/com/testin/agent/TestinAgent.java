// Stand-in for Testin (com.testin.agent): a plain stand-in, called members only.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void init(Context context, String appKey) {
    }

    public static void setLocalDebug(boolean localDebug) {
    }
}
