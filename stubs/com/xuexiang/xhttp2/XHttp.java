/* Stand-in for XHttp2's com.xuexiang.xhttp2.XHttp (no registry serves it): the base URL and file downloads. */
package com.xuexiang.xhttp2;

import com.xuexiang.xhttp2.request.DownloadRequest;

public class XHttp {
    private static final XHttp INSTANCE = new XHttp();
    private String mBaseUrl;

    public static XHttp getInstance() {
        return INSTANCE;
    }

    public XHttp setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }
}
