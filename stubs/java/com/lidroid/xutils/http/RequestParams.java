// Stand-in for xUtils 2 (com.lidroid.xutils): a small working replacement, called members only.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Body fields of a request: sent as application/x-www-form-urlencoded, or as multipart/form-data
 * when a file is among them.
 */
public class RequestParams {
    /**
     * In this stub, every multipart body uses this same fixed boundary. xUtils instead generates a
     * random boundary for each multipart entity.
     */
    private static final String BOUNDARY = "----xutils-stand-in-7d1f0c";

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private boolean hasFile;

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        hasFile = true;
    }

    public String getContentType() {
        return hasFile ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public long getContentLength() throws IOException {
        long length = 0;
        for (Object piece : pieces()) {
            length += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        return length;
    }

    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        for (Object piece : pieces()) {
            if (piece instanceof File) {
                InputStream in = new FileInputStream((File) piece);
                try {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) piece);
            }
        }
    }

    /** The body as byte arrays and files, in order. */
    private List<Object> pieces() throws UnsupportedEncodingException {
        List<Object> pieces = new ArrayList<Object>();
        if (!hasFile) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(values.get(i)), "UTF-8"));
            }
            pieces.add(form.toString().getBytes("UTF-8"));
            return pieces;
        }
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
            if (value instanceof File) {
                head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
            }
            pieces.add((head + "\r\n\r\n").getBytes("UTF-8"));
            pieces.add(value instanceof File ? value : String.valueOf(value).getBytes("UTF-8"));
            pieces.add("\r\n".getBytes("UTF-8"));
        }
        pieces.add(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return pieces;
    }
}
