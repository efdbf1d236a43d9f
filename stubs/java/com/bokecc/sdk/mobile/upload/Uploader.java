// Stand-in for CC video (com.bokecc.sdk.mobile): video cloud upload and play, called members only.
package com.bokecc.sdk.mobile.upload;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a video file on a background thread: one multipart/form-data POST to UPLOAD_URL with the
 * fields userid, title, tag, description, notifyurl and the file part "file"; the answer is JSON
 * {"videoid":"..."}. Listener calls run on the main thread: status UPLOAD, progress, then the last
 * progress with the video id and status FINISH. A failed upload goes to PAUSE and reports
 * NETWORK_ERROR (transport) or INVALID_REQUEST (status not 200, or no video id); start or resume
 * sends the file again.
 */
public class Uploader {
    public static final int WAIT = 100;
    public static final int UPLOAD = 200;
    public static final int PAUSE = 300;
    public static final int FINISH = 400;
    public static final String UPLOAD_URL = "http://upload.bokecc.example/upload";
    private static final String BOUNDARY = "----cc-upload-stand-in-3f9a";

    private final VideoInfo videoInfo;
    private UploadListener listener;
    private volatile int status = WAIT;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private Handler main;

    /**
     * This stub ignores the API key and sends no key with the upload, whereas the real SDK uses
     * the key to authorize the upload with the video service.
     */
    public Uploader(VideoInfo videoInfo, String apiKey) {
        this.videoInfo = videoInfo;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public synchronized void start() {
        if (status == UPLOAD || status == FINISH) {
            return;
        }
        status = UPLOAD;
        cancelled = false;
        main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.handleStatus(videoInfo, UPLOAD);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }).start();
    }

    public void resume() {
        start();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void upload() {
        File file = new File(videoInfo.getFilePath());
        try {
            StringBuilder head = new StringBuilder();
            String[][] fields = {{"userid", videoInfo.getUserId()}, {"title", videoInfo.getTitle()},
                    {"tag", videoInfo.getTags()}, {"description", videoInfo.getDescription()},
                    {"notifyurl", videoInfo.getNotifyUrl()}};
            for (String[] field : fields) {
                head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(field[0]).append("\"\r\n\r\n").append(field[1] == null ? "" : field[1]).append("\r\n");
            }
            head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            byte[] headBytes = head.toString().getBytes("UTF-8");
            byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
            long total = headBytes.length + file.length() + tailBytes.length;

            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            connection = conn;
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            long sent = headBytes.length;
            long lastPercent = -1;
            byte[] buffer = new byte[32 * 1024];
            InputStream in = new FileInputStream(file);
            try {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (sent * 100 / total != lastPercent) {
                        lastPercent = sent * 100 / total;
                        progress(sent, total, null);
                    }
                }
            } finally {
                in.close();
            }
            out.write(tailBytes);
            out.close();

            int code = conn.getResponseCode();
            if (code != 200) {
                fail(ErrorCode.INVALID_REQUEST, "upload answered " + code);
                return;
            }
            String videoId = new JSONObject(read(conn.getInputStream())).getString("videoid");
            videoInfo.setVideoId(videoId);
            status = FINISH;
            progress(total, total, videoId);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.handleStatus(videoInfo, FINISH);
                }
            });
        } catch (JSONException e) {
            fail(ErrorCode.INVALID_REQUEST, e.toString());
        } catch (IOException e) {
            if (!cancelled) {
                fail(ErrorCode.NETWORK_ERROR, e.toString());
                return;
            }
            status = WAIT;
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.handleCancel(videoInfo.getVideoId());
                }
            });
        } finally {
            connection = null;
        }
    }

    private void progress(final long sent, final long total, final String videoId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.handleProcess(sent, total, videoId);
            }
        });
    }

    private void fail(ErrorCode errorCode, String detail) {
        status = PAUSE;
        final DreamwinException exception = new DreamwinException(errorCode, detail);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.handleException(exception, PAUSE);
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
