/*
 * Stand-in for XHttp2's com.xuexiang.xhttp2.request.DownloadRequest (no registry serves it).
 * Downloads over HTTP off the main thread into savePath/saveName, with the callbacks on the main thread.
 */
package com.xuexiang.xhttp2.request;

import android.util.Log;

import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.XHttpSDK;
import com.xuexiang.xhttp2.callback.DownloadProgressCallBack;
import com.xuexiang.xhttp2.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url;
    private String savePath;
    private String saveName;
    private boolean useBaseUrl = true;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public DownloadRequest isUseBaseUrl(boolean useBaseUrl) {
        this.useBaseUrl = useBaseUrl;
        return this;
    }

    /**
     * Returns the started Thread, where XHttp2 returns an RxJava Disposable that can cancel the
     * download.
     */
    public <T> Thread execute(final DownloadProgressCallBack<T> callBack) {
        final String fullUrl = useBaseUrl ? XHttp.getInstance().getBaseUrl() + url : url;
        Thread thread = new Thread(() -> {
            post(callBack::onStart);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                if (conn.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
                }
                final long total = conn.getContentLengthLong();
                File file = new File(savePath, saveName);
                file.getParentFile().mkdirs();
                long downloaded = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        downloaded += n;
                        final long size = downloaded;
                        post(() -> callBack.update(size, total, false));
                    }
                }
                final long size = downloaded;
                post(() -> {
                    callBack.update(size, total, true);
                    callBack.onComplete(file.getPath());
                });
            } catch (IOException e) {
                log("download failed: " + fullUrl + " " + e);
                post(() -> callBack.onError(new ApiException(e.toString())));
            }
        });
        thread.start();
        return thread;
    }

    private static void post(Runnable runnable) {
        XHttpSDK.getMainHandler().post(runnable);
    }

    private static void log(String msg) {
        if (XHttpSDK.getDebugTag() != null) {
            Log.d(XHttpSDK.getDebugTag(), msg);
        }
    }
}
