/*
 * Two static helpers: one shows a short toast in the given context, the other returns the last
 * path segment of a URL string.
 */
package com.sun.newapp;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class MyUtils {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 下载文件的保存名称：url最后一段路径的文件名
     */
    public static String getFileExtension(String url) {
        // Query and fragment are not part of a path segment, so a link ending in report.csv?x=1
        // yields report.csv; a URL with no path gives null.
        return Uri.parse(url).getLastPathSegment();
    }
}
