/* Stand-in for XUtil's com.xuexiang.xutil.net.JsonUtil (no registry serves it): hands on to Gson, null for JSON it can't read. */
package com.xuexiang.xutil.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
