/* Stand-in for XHttp2's com.xuexiang.xhttp2.XHttpSDK (no registry serves it): set-up, log tag and the running requests. */
package com.xuexiang.xhttp2;

import android.app.Application;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XHttpSDK {
    private static final Map<Object, Thread> REQUESTS = new ConcurrentHashMap<>();
    private static Handler sMainHandler;
    private static String sDebugTag;

    public static void init(Application application) {
        sMainHandler = new Handler(application.getMainLooper());
    }

    public static void debug(String tag) {
        sDebugTag = tag;
    }

    /** Keeps a running request under its tag. */
    public static void addRequest(Object tagName, Thread request) {
        REQUESTS.put(tagName, request);
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static String getDebugTag() {
        return sDebugTag;
    }
}
