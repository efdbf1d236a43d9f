/*
 * Static helpers for file work on Android: recursive deletion, creating directories and files,
 * copying assets, files and streams, resolving the app's external storage folders, reading whole
 * files into bytes or strings, and small filename filters. The deletion helpers call each other
 * recursively: clearDirectory and deleteDirectory recurse through subdirectories, and deleteFD
 * dispatches to them. Every copy routine funnels through copyStream, which never closes streams,
 * so each caller closes its own. Most methods report failure by returning false, null or -1 and
 * logging, rather than throwing.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * 文件操作帮助类
 */
public class FileUtils {

    static final String TAG = "FileUtils";
    public static boolean isDebug = false;
    public final static String PREFIX = "default";
    /**
     * Built once when the class loads, from the external storage root; sortDirFromTime lists this
     * folder.
     */
    private static final String MUSIC_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "qupai/Shop_Music/";

    public static void clearDirectory(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, so nothing is done
        // in that case.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File subfile : files) {
            if (subfile.isDirectory()) deleteDirectory(subfile);
            else subfile.delete();
        }
    }

    public static boolean deleteFD(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return deleteFD(new File(path));
    }

    /**
     * Returns false for a missing path; directories go through deleteDirectory so their contents
     * are removed before the directory itself.
     */
    public static boolean deleteFD(File file) {
        if (!file.exists()) return false;
        if (file.isDirectory()) return deleteDirectory(file);
        return file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        clearDirectory(dir);
        return dir.delete();
    }

    /**
     * If mkdirs fails, the loop walks up from dir, deleting each path entry that is not a
     * directory (such as a plain file in the way), and stops at the first real directory; then it
     * retries once.
     */
    public static boolean makeDirectory(File dir) {
        if (dir.mkdirs()) {
            return true;
        }
        File dirb = dir;
        while (dirb != null && !dirb.isDirectory()) {
            dirb.delete();
            dirb = dirb.getParentFile();
        }
        return dir.mkdirs();
    }

    public static FileOutputStream openFileOuputStream(File file) throws FileNotFoundException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

        } catch (FileNotFoundException ex) {
            // A directory at the target path blocks opening it for writing, so it is deleted
            // recursively before retrying; otherwise the parent directories are created. A second
            // failure is thrown to the caller.
            if (file.isDirectory()) {
                deleteDirectory(file);
                fos = new FileOutputStream(file);

            } else {
                File parentDir = file.getParentFile();
                if (parentDir != null) makeDirectory(parentDir);
                fos = new FileOutputStream(file);
            }
        }
        return fos;
    }

    public static boolean makeFile(String path) {
        File f = new File(path);
        boolean result = false;
        try {
            result = f.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "error making file", e);
            result = false;
        }
        return result;
    }

    public static File getResourcesCachePath(Context context) {
        // Each of these getters returns null when external storage is unavailable or the folder
        // does not exist. getResourcesGuidePath and getVideoPath both resolve DIRECTORY_MOVIES, so
        // they return the same folder.
        File file = context.getExternalCacheDir();
        return file != null && file.exists() ? file : null;
    }

    public static File getResourcesGuidePath(Context context) {
        File file = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return file != null && file.exists() ? file : null;
    }

    public static File getResourcesDownloadPath(Context context) {
        File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return file != null && file.exists() ? file : null;
    }

    public static File getResourcesUnzipPath(Context context) {
        File file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return file != null && file.exists() ? file : null;
    }

    public static File getVideoPath(Context context) {
        File file = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return file != null && file.exists() ? file : null;
    }

    public static boolean copyAssets(Context context, String assetFileName, String path) {
        boolean result = false;

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;

        File dir = new File(path);
        if ((!dir.exists()) && (!dir.mkdirs())) {
            Log.e(TAG, "mkdirs failed");
            return result;
        }

        try {
            in = assetManager.open(assetFileName);
            String newFileName = null;

            // Only the last path segment is kept, so "fonts/a.ttf" is written as path/a.ttf.
            if (assetFileName.indexOf("/") != -1) {
                newFileName = assetFileName.substring(assetFileName.lastIndexOf("/") + 1);
            } else {
                newFileName = assetFileName;
            }
            outFile = new File(path, newFileName);
            out = new FileOutputStream(outFile);
            copyStream(in, out);
            out.flush();
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + assetFileName, e);

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * 拷贝assets目录下的文件夹到手机存储的文件夹
     */
    public static boolean copyDirectiory(Context context, String srcFolderName, String folderName) {
        boolean result = false;
        File dir = new File(folderName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(TAG, "mkdirs failed");
                return result;
            }
        }

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {

            String[] files = assetManager.list(srcFolderName);
            for (int i = 0; i < files.length; i++) {
                File outFile = new File(folderName, files[i]);
                // Files already present at the destination are skipped, so earlier copies are
                // never overwritten. Only the top level of srcFolderName is listed, with no
                // recursion.
                if (outFile.exists()) continue;

                in = assetManager.open(srcFolderName + "/" + files[i]);
                out = new FileOutputStream(outFile);
                copyStream(in, out);
                out.flush();
            }
            result = true;

        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: ", e);

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    public static boolean copyDirectioryToDir(Context context, String srcFolderName, String folderName) {
        boolean result = false;
        File dir = new File(folderName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(TAG, "mkdirs failed");
                return result;
            } else {
                // The ".nomedia" marker is created with mkdirs, so it exists as a directory; it is
                // made only when folderName itself was just created.
                File noMediaFile = new File(dir, ".nomedia");
                if (!noMediaFile.exists()) {
                    noMediaFile.mkdirs();
                }
            }

        }

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {

            String[] dirs = assetManager.list(srcFolderName);

            // Subfolders are handled from last to first; each one is copied to
            // folderName/default_<name>, replacing any existing copy, except shop_music_00_yy,
            // which is skipped.
            for (int i = dirs.length - 1; i >= 0; i--) {
                // 排除shop_music_00_yy
                if ("shop_music_00_yy".equals(dirs[i])) {
                    continue;
                } else {

                    File outDir = new File(folderName, FileUtils.PREFIX + "_" + dirs[i]);
                    if (outDir.exists()) deleteFiles(outDir);
                    // When mkdir fails, that subfolder is skipped without logging and the result
                    // can still be true.
                    if (outDir.mkdir()) {
                        String[] file = assetManager.list(srcFolderName + "/" + dirs[i]);
                        for (int j = 0; j < file.length; j++) {

                            in = assetManager.open(srcFolderName + "/" + dirs[i] + "/" + file[j]);
                            File outFile = new File(outDir, file[j]);
                            out = new FileOutputStream(outFile);
                            copyStream(in, out);
                            out.flush();
                            // Streams are closed after every file inside the loop, because the
                            // next iteration reassigns in and out.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }
            }

            result = true;

        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: ", e);

        }

        return result;
    }

    /**
     * 递归删除文件夹内所有文件
     */
    public static void deleteFiles(File f) {
        if (f == null) return;
        if (!f.exists()) return;
        if (!f.isDirectory()) {
            f.delete();
            return;
        }
        // Recurses depth-first; a directory with no children is removed directly.
        File[] children = f.listFiles();
        if (children.length == 0) {
            f.delete();
            return;
        }
        for (File chi : children) {
            deleteFiles(chi);
            f.delete();
        }
    }

    public static class ExtensionFilter implements FilenameFilter {
        public final String _DotExtension;

        public ExtensionFilter(String ext) {
            // "mp4" becomes ".mp4"; the match is a case-sensitive suffix test on the name.
            _DotExtension = "." + ext;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(_DotExtension);
        }
    }

    /**
     * 版本号
     */
    public static int getVersion(Context context) {
        // -1 is returned when the package info cannot be read.
        int versionCode = -1;
        try {
            String pkName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static boolean deleteFile(String path) {
        boolean result = false;
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing path, or one that names a directory, counts as success; false comes only from
        // a null path or a failed delete.
        if (file.exists() && file.isFile()) {
            result = file.delete();
        } else {
            return true;
        }
        return result;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 16 KB chunks until end of stream; neither stream is flushed or closed here.
        byte buffer[] = new byte[16 * 1024];
        int count;

        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            File oldfile = new File(oldPath);
            in = new FileInputStream(oldfile);

            // Make sure destination directory exists before copying
            File newFile = new File(newPath);
            File newFileParent = newFile.getParentFile();
            // Creates missing parent folders so opening the destination does not fail for that
            // reason.
            if (newFileParent != null && !newFileParent.exists()) newFileParent.mkdirs();

            out = new FileOutputStream(newFile);
            copyStream(in, out);
            out.flush();
            result = true;

        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + oldPath, e);

        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * 清除临时文件
     *
     * @param dirPath 临时文件夹路径
     */
    public static void clearTempFiles(String dirPath) {
        // In debug mode temp files are kept for inspection.
        if (isDebug) return;
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory())
                continue;
            String name = file.getName();
            // Only top-level files ending in ".mp4" are removed, and names beginning with "video_"
            // are kept, e.g. "tmp1.mp4" is deleted and "video_1.mp4" stays.
            if (name.endsWith(".mp4") && !name.startsWith("video_")) {
                file.delete();
            }

        }

    }

    /**
     * 通过路径获取视频的ID
     */
    public static String getVideoVid(String path) {
        String videoVid = null;
        if (!TextUtils.isEmpty(path)) {
            // For "/sdcard/a/clip.mp4", beginIndex is 10 and endIndex 14, giving "clip". With no
            // dot, endIndex is -1 and null is returned; a dot only in a directory name, as in
            // "/a.b/clip", also gives null because endIndex is not past beginIndex.
            int endIndex = path.lastIndexOf(".");
            int beginIndex = path.lastIndexOf("/") + 1;
            if (beginIndex >= 0 && endIndex < path.length() && endIndex > beginIndex) {
                videoVid = path.substring(beginIndex, endIndex);
            }
        }
        return videoVid;
    }


    public static boolean checkExtenExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }


    /*** * Async Batch Delete **/
    public static void asyncBatchDelete(final String... paths) {
        final File[] files = new File[paths.length];
        for (int i = 0; i < files.length; i++) files[i] = new File(paths[i]);
        asyncBatchDelete(files);
    }

    public static void asyncBatchDelete(final File... files) {
        new AsyncTask<File, Void, Void>() {
            @Override
            protected Void doInBackground(File... params) {
                // Runs off the main thread and ignores each result; File.delete removes a
                // directory only when it is empty.
                for (File file : params) file.delete();
                return null;
            }
        }.execute(files);
    }

    /**
     * 读取sd卡最新下载的文件夹
     */
    public static File[] sortDirFromTime() {
        File file = new File(MUSIC_PATH);
        File[] files = file.listFiles();
        if (files == null || files.length < 1) return null;

        // Orders the folder's entries newest first by lastModified: each pass swaps any later
        // entry that is newer into position i.
        for (int i = 0; i < files.length; i++)
            for (int j = files.length - 1; j > i; j--)
                if (files[i].lastModified() < files[j].lastModified()) {
                    File tempFound = files[i];
                    files[i] = files[j];
                    files[j] = tempFound;
                }

        File dir = null;
        int index = -1;
        // when not found, index ends at the last element
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().equals("shop_music_00_yy")) {
                dir = files[i];
                index = i;
                break;
            }
            index = i;
        }
        if (dir == null) return files;
        for (int i = index; i > 0; i--) {
            files[i] = files[i - 1];
        }
        files[0] = dir;
        return files;
    }

    /**
     * Copies all of the bytes from {@code in} to {@code out}.
     *
     * @return true if the entire stream was copied; false
     * if the stream could not be fully read
     */
    public static boolean copy(InputStream in, Writer out) {
        Charset defaultCharset = Charset.forName("UTF-8");
        return copy(in, out, defaultCharset);
    }

    public static boolean copy(InputStream in, Writer out, Charset charset) {
        // Closing the reader also closes the underlying input stream; the Writer is left open for
        // the caller.
        final InputStreamReader inReader = new InputStreamReader(in, charset);
        boolean ok = false;
        int read = -1;
        char[] buffer = new char[1024];
        try {
            while (((read = inReader.read(buffer)) != -1)) {
                out.write(buffer, 0, read);
            }
            ok = true;
        } catch (IOException ignored) {
        }
        try {
            inReader.close();
        } catch (IOException ignored) {
        }
        return ok;
    }

    public static byte[] readData(InputStream in, int length) {
        final byte[] buffer = new byte[length];
        int offset = 0;
        // read may return fewer bytes than asked, so the loop continues until the buffer is full,
        // the stream ends or an error occurs; any short read yields null.
        while (offset < buffer.length) {
            try {
                int read = in.read(buffer, offset, buffer.length - offset);
                if (read == -1) break;
                offset += read;
            } catch (IOException ignored) {
                break;
            }
        }
        if (offset != buffer.length) return null;
        return buffer;
    }

    public static byte[] readData(final File file) {
        final long length = file.length();
        // Larger files cannot fit in one byte array, so this throws instead of returning null like
        // the other failures.
        if (length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("file too large: " + file + " size " + length);
        }
        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException ignored) {
            return null;
        }
        byte[] bs = readData(in, (int) length);
        try {
            in.close();
        } catch (IOException ignored) {
        }
        return bs;
    }

    public static String readString(final File file) {
        final byte[] bs = readData(file);
        // Null means the file was missing or could not be fully read.
        if (bs == null) return null;
        try {
            return new String(bs, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return null;
        }
    }

    public static void scanFile(Context context, File file) {
        // Asks the media scanner to index the file so it appears in media apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static FilenameFilter newPrefixFilenameFilter(final String prefix) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        };
    }

    public static File getDirectory(File parent, String child) {
        File dir = new File(parent, child);
        // Returns the existing or newly created directory, or null when it cannot be made, for
        // example when a file already occupies that path.
        if (dir.isDirectory() || dir.mkdirs()) return dir;
        else return null;
    }
}
