/*
 * Runs both of the editor's download paths, sticker packs and single resources, the same way. Each
 * reports the start on the caller's thread, fetches and unpacks the item's zip on a new thread,
 * then posts success or failure to the main looper. The pack listener is one shared field set by
 * setListener, so it must be set before downloadPasterCategory is called; the item listener comes
 * with each call.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.asset.DownloadManager;
import com.duanqu.qupai.bean.DIYOverlaySpecies;
import com.duanqu.qupai.bean.ResourceItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The editor's downloads: a resource's zip is fetched off the main thread and unpacked into the
 * directory the caller names; the listeners hear of it on the main thread.
 */
public class EditorDownloadManager extends DownloadManager {

    /**
     * Bound to the main looper, so results reach listeners on the UI thread whichever thread
     * started the download.
     */
    private final Handler _Handler = new Handler(Looper.getMainLooper());
    private DownloadCategoryListener _CategoryListener;

    @Override
    public void setListener(DownloadCategoryListener listener) {
        _CategoryListener = listener;
    }

    /** categoryCoverTemp is the directory the pack is unpacked into. */
    @Override
    public void downloadPasterCategory(List<ResourceItem> items, final DIYOverlaySpecies species, Context context,
                                       final String categoryCoverTemp) {
        // Called on the caller's thread before any network work starts.
        _CategoryListener.onDownloadStart(species);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network and disk work, run on its own thread per download.
                final boolean ok = unzip(species.url, new File(categoryCoverTemp));
                _Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // The failed flag passed here is always false; failures go to
                            // onDownloadFailed instead.
                            _CategoryListener.onDownloadCompleted(species, false);
                        } else {
                            _CategoryListener.onDownloadFailed(species);
                        }
                    }
                });
            }
        }).start();
    }

    /** downloadTempPath is the directory the resource is unpacked into. */
    @Override
    public void downloadResourcesItem(Context context, final ResourceItem item, View view,
                                      final String downloadTempPath, final ResourceDownloadListener listener,
                                      ProgressListener progressListener, ResourceDecompressListener decompress) {
        // Start is reported at once on the calling thread.
        listener.onDownloadStart(item);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = unzip(item.url, new File(downloadTempPath));
                _Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onDownloadCompleted(item);
                        } else {
                            listener.onDownloadFailed(item);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Streams the zip from the url and writes each entry under dir, creating parent directories as
     * needed. Returns true only if dir exists afterwards, so an empty zip that created nothing
     * counts as failure.
     */
    private static boolean unzip(String url, File dir) {
        try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read stops returning bytes at the end of the
                    // entry.
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return dir.isDirectory();
        } catch (IOException e) {
            Log.e("EditorDownloadManager", "download failure: " + url, e);
            return false;
        }
    }
}
