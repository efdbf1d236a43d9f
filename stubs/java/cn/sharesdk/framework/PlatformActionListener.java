// Stand-in for ShareSDK (cn.sharesdk): sign-in and share service, a plain stand-in that lets the code run; called members only.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
