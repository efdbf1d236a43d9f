// Stand-in for xUtils 2 (com.lidroid.xutils): a small working replacement, called members only.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
