// Stand-in for the Alibaba SDK (com.alibaba.sdk.android): a service registry, called members only.
package com.alibaba.sdk.android.callback;

public interface FailureCallback {

    void onFailure(int code, String msg);
}
