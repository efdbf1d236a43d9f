// Stand-in for Mato (com.mato.sdk): a plain stand-in, called members only. Like the network proxy
// it stands in for, it sends the request through the system's HTTP proxy (http.proxyHost/Port) when one is set.
package com.mato.sdk.instrumentation;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

import java.io.IOException;

public class HttpInstrumentation {

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        String host = System.getProperty("http.proxyHost");
        if (host != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(host, Integer.getInteger("http.proxyPort", 80)));
        }
        return client.execute(request);
    }
}
