/*
 * Installs the HTTP fetch used by XUpdate for update checks and then initialises XUpdate with the
 * application. A URL that already starts with http is fetched as given; otherwise the XHttp base
 * URL is prepended when the check runs, so a changed base URL is picked up without reinitialising.
 * The body is read whole and decoded as UTF-8, and I/O errors propagate to XUpdate.
 */
package com.sun.newapp;

import android.app.Application;

import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xupdate.XUpdate;

import java.io.InputStream;
import java.net.URL;

/**
 * 版本更新初始化：相对的更新地址走XHttp的baseUrl（检查更新时读取）
 */
public class XUpdateInit {
    public static void init(Application application) {
        XUpdate.get().setIUpdateHttpService(url -> {
            String fullUrl = url.startsWith("http") ? url : XHttp.getInstance().getBaseUrl() + url;
            try (InputStream in = new URL(fullUrl).openStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        }).init(application);
    }
}
