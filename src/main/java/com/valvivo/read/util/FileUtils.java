/*
 * Deletes whole file trees depth first, and builds the external storage root path with a trailing
 * separator so that a file name can be appended directly.
 */
package com.valvivo.read.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     * 
     * @param fileOrDirectory
     *            将要删除的文件目录
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            // A plain file or an unreadable directory lists null; it is deleted as it is.
            File[] children = fileOrDirectory.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    // Subdirectories are emptied by recursion first, as File.delete does not
                    // remove a directory that still has entries.
                    if (child.isDirectory()) {
                        deleteRecursive(child);
                    } else {
                        child.delete();
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
    }

    public enum PathStatus {
        SUCCESS, EXITS, ERROR
    }
}
