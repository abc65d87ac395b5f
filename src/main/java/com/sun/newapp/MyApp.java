/*
 * Initializes the HTTP library in attachBaseContext, which runs before onCreate, then in onCreate
 * starts update handling and sets the HTTP base URL.
 */
package com.sun.newapp;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.XHttpSDK;

public class MyApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XHttpSDK.init(this);
        XHttpSDK.debug("XHttp");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XUpdateInit.init(this);
        XHttp.getInstance().setBaseUrl("http://scan.example");
    }
}
