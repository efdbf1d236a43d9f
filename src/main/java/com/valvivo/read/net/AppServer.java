/*
 * Runs HTTP requests on a cached thread pool and hands every result to its listener on the main
 * thread through a Handler on the main Looper. The form-POST path builds a url-encoded UTF-8 body,
 * reads the reply and unwraps the JSON envelope, and any exception along that way becomes the
 * single error result. The GET path passes the raw body through unparsed. sendVolleyRequestString
 * wraps the envelope path and drops nextid. One shared instance is created lazily by the
 * synchronized getInstance.
 */
package com.valvivo.read.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Talks to the app's servers. Requests run on a background thread; callbacks run on the main
 * thread. A server answers with the envelope {"errno":int,"msg":text,"data":payload,"nextid":int};
 * callers get (errno, msg, payload JSON text or "", nextid). A transport failure is reported as
 * errno -100.
 */
public class AppServer {

    private static final int CODE_NETWORK_ERROR = -100;

    /**
     * Milliseconds, applied to both connect and read in open().
     */
    private static final int TIMEOUT = 15000;

    private static AppServer instance;

    /**
     * Cached pool: each request takes an idle thread or a new one, so concurrent requests don't
     * queue behind each other.
     */
    private final Executor executor = Executors.newCachedThreadPool();

    /**
     * Bound to the main Looper, so listener callbacks can touch views whichever worker thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppServer() {
    }

    public static synchronized AppServer getInstance() {
        if (instance == null) {
            instance = new AppServer();
        }
        return instance;
    }

    /**
     * Form POST; the listener gets (errno, msg, data).
     */
    public void sendVolleyRequestString(final Map<String, String> params, final String url,
            final StringResponseListener listener) {
        // Adapter that discards the nextid of the extended listener.
        sendVolleyRequestStringFriend(params, url, new ExtendedResponseListener() {
            @Override
            public void onResponse(int state, String message, String result, int nextId) {
                listener.onResponse(state, message, result);
            }
        });
    }

    /**
     * Form POST; the listener gets (errno, msg, data, nextid).
     */
    public void sendVolleyRequestStringFriend(final Map<String, String> params, final String url,
            final ExtendedResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                String data = "";
                int nextId = 0;
                try {
                    // A body that is not JSON, or a missing errno, throws and ends in the same
                    // -100 branch as a failed connection; msg, data and nextid fall back to
                    // defaults instead.
                    JSONObject envelope = new JSONObject(post(url, params));
                    code = envelope.getInt("errno");
                    msg = envelope.optString("msg", "");
                    Object payload = envelope.opt("data");
                    // JSON null and an absent data key both leave data as ""; an object or array
                    // becomes its JSON text, e.g. {"errno":0,"data":[1,2]} yields "[1,2]".
                    if (payload != null && payload != JSONObject.NULL) {
                        data = payload.toString();
                    }
                    nextId = envelope.optInt("nextid", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    code = CODE_NETWORK_ERROR;
                    msg = "网络异常";
                    data = "";
                    nextId = 0;
                }
                // Copied to finals for the anonymous Runnable, which moves the callback onto the
                // main thread.
                final int fCode = code;
                final String fMsg = msg;
                final String fData = data;
                final int fNextId = nextId;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(fCode, fMsg, fData, fNextId);
                    }
                });
            }
        });
    }

    /**
     * Plain GET of a full url; the listener gets (0, "", raw body), or errno -100 on failure.
     */
    public void sendLiteHttpGetRequestString(final String url, final StringResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 whatever the body holds; an HTTP error status makes getInputStream
                // throw, and that is reported as -100.
                int code = 0;
                String msg = "";
                String body = "";
                try {
                    HttpURLConnection conn = open(url);
                    body = read(conn);
                } catch (Exception e) {
                    e.printStackTrace();
                    code = CODE_NETWORK_ERROR;
                    msg = "网络异常";
                }
                final int fCode = code;
                final String fMsg = msg;
                final String fBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(fCode, fMsg, fBody);
                    }
                });
            }
        });
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out of the form entirely; with an ordered map {a=1, b=null,
            // c="x y"} the body is a=1&c=x+y.
            if (entry.getValue() == null) {
                continue;
            }
            // The ampersand goes before every pair except the first one written, so a skipped null
            // leaves no stray separator.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] bytes = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(bytes);
        // The body must be fully written and the stream closed before read() asks for the
        // response.
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Disconnects in finally, so the connection is released whether reading succeeds or throws.
     */
    private static String read(HttpURLConnection conn) throws IOException {
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
