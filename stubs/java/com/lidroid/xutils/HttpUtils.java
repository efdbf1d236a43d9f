// Stand-in for xUtils 2 (com.lidroid.xutils): a small working replacement, called members only.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request over HttpURLConnection on a background thread; the callbacks run on the main
 * thread. A status of 300 or more is a failure with the status line as the message.
 */
public class HttpUtils {
    private int timeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /**
     * This returns nothing, so a request cannot be cancelled once sent, and a failed request is
     * not retried. In xUtils 2, send returns an HttpHandler for cancelling and retries failed
     * requests.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(soTimeout);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        final long total = params.getContentLength();
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(total);
                        conn.setRequestProperty("Content-Type", params.getContentType());
                        OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
                            private long current;

                            @Override
                            public void write(byte[] b, int off, int len) throws IOException {
                                out.write(b, off, len);
                                current += len;
                                final long now = current;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total, now, true);
                                    }
                                });
                            }
                        };
                        params.writeTo(out);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(main, callBack, new HttpException(code + " " + conn.getResponseMessage()));
                        return;
                    }
                    // The body is read whole as a UTF-8 string with no onLoading calls while it
                    // arrives. xUtils 2 also reports download progress, with isUploading false.
                    final String body = read(conn.getInputStream());
                    main.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        }
                    });
                } catch (IOException e) {
                    fail(main, callBack, new HttpException(e));
                }
            }
        }).start();
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
