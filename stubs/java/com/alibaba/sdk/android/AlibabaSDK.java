// Stand-in for the Alibaba SDK (com.alibaba.sdk.android): a service registry, called members only.
package com.alibaba.sdk.android;

import java.util.HashMap;
import java.util.Map;

/** Services by interface: the video SDK registers its own implementation, the app gets it. */
public class AlibabaSDK {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static synchronized <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }
}
