/* Stand-in for XUtil's com.xuexiang.xutil.file.FileUtils (no registry serves it): the file helpers the app calls. */
package com.xuexiang.xutil.file;

import java.io.File;

public class FileUtils {

    public static File getFileByPath(String filePath) {
        return filePath == null ? null : new File(filePath);
    }

    /** Deletes the folder with all it holds; true when it is gone. */
    public static boolean deleteDir(String dirPath) {
        return deleteDir(getFileByPath(dirPath));
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() ? !deleteDir(file) : !file.delete()) {
                    return false;
                }
            }
        }
        return !dir.exists() || dir.delete();
    }
}
