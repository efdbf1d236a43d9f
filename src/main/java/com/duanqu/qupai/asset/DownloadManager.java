/*
 * Base type for downloading resource items and overlay categories, with listener interfaces for
 * start, progress, completion, failure and decompression. Every method here is empty or returns a
 * fixed value: nothing is reported as downloading, isStopped is true and the category id set is
 * null, so a subclass must override them for any work to happen. Progress and item-completed
 * listeners are keyed by an int, while resource progress and decompress listeners are keyed by a
 * resource id.
 */
package com.duanqu.qupai.asset;

import android.content.Context;
import android.view.View;

import com.duanqu.qupai.bean.DIYOverlaySpecies;
import com.duanqu.qupai.bean.ResourceItem;

import java.util.List;
import java.util.Set;

/**
 * Title: DownloadManager
 * <p/>
 * Description:用于下载资源文件
 */
public abstract class DownloadManager {

    /**
     * Int codes for a download's state: not started, completed, in progress, or not finished.
     */
    public static final int DOWNLOAD_NOT = 0;
    public static final int DOWNLOAD_COMPLETED = 1;
    public static final int DOWNLOAD_RUNNING = 2;
    public static final int DOWNLOAD_UNCOMPLETED = 3;

    public interface ResourceDownloadListener {

        void onDownloadStart(ResourceItem item);

        void onDownloadCompleted(ResourceItem item);

        void onDownloadFailed(ResourceItem item);
    }

    public interface ProgressListener {
        void onProgressUpdate(int progress, int total);
    }

    public interface OnItemDownloadCompleted {
        void onItemDownloadCompleted(ResourceItem item, int done, boolean failed);
    }

    public interface ResourceDecompressListener {
        void onResourceDecompressStart(long id);

        void onResourceDecompressCompleted(long id);

        void onResourceDecompressFailed(long id);
    }


    /**
     * 检测一种类别的资源是否正在下载中
     */
    public boolean isCategoryDownloading(int category) {
        // Always false in this base class, so no category counts as downloading unless a subclass
        // overrides it.
        return false;
    }

    /**
     * 检测单个资源是否正在下载中
     */
    public boolean isResourceDownloading(long resId) {
        return false;
    }

    public void setListener(DownloadCategoryListener listener){

    }

    public void setResourcesListener(ResourceDownloadListener listener){

    }
    public boolean isStopped() {
        // Defaults to stopped, which matches nothing being reported as downloading.
        return true;
    }

    public void unRegistProgressListener(int define) {
    }

    public void unRegistItemCompletedListener(int define) {
    }

    public void registResourceDownloadProgressListener(long resId, ProgressListener listener) {

    }
    public void unRegistResourceDownloadProgressListener(long resId) {

    }

    public void registResourceDecompressListener(long resId, ResourceDecompressListener listener) {

    }

    public void unRegistResourceDecompressListener(long resId) {

    }
    public void registProgressListener(int define, ProgressListener listener) {

    }

    public void registItemCompletedListener(int define, OnItemDownloadCompleted listener) {

    }

    public Set<Integer> getDownloadCategoryIds() {
        // Returns null rather than an empty set, so callers must check for null before iterating.
        return null;
    }

    public void downloadPasterCategory(List<ResourceItem> items, DIYOverlaySpecies species, Context context, String categoryCoverTemp) {

    }

    /**
     * The view, temp path and all three listeners are accepted but not used by this base
     * implementation.
     */
    public void downloadResourcesItem(Context context, ResourceItem item, View view,
                                      String downloadTempPath, ResourceDownloadListener listener,
                                      ProgressListener progressListener, ResourceDecompressListener decompress) {

    }


    public interface DownloadListener {

        void onDownloadCompleted(DIYOverlaySpecies species, boolean failed);

        void onDownloadFailed(DIYOverlaySpecies species);
    }

    public interface DownloadCategoryListener {
        void onDownloadStart(DIYOverlaySpecies species);

        void onDownloadCompleted(DIYOverlaySpecies species, boolean failed);

        void onDownloadFailed(DIYOverlaySpecies species);
    }
}
