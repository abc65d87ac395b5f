/*
 * Reads telephony identifiers, turning a null result or any exception into "", and extracts a
 * single query parameter from a URL string.
 */
package com.sun.newapp;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileInfoUtil {
    /**
     * Returns "" both when no device id is reported and when the lookup throws, so callers cannot
     * tell those cases apart.
     */
    public static final String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (deviceId != null) {
                imei = deviceId;
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String subscriberId = tm.getSubscriberId();
            if (subscriberId != null) {
                imsi = subscriberId;
            }
            return imsi;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the value of the first matching key, or "" when none matches. For "a?x=1&y=2" with
     * name "y", the result is "2". Without a '?', indexOf gives -1, so the whole string is split.
     */
    public static String getValueByName(String url, String name) {
        // Split the query part after '?' into key=value pairs
        String[] params = url.substring(url.indexOf("?") + 1).split("&");
        for (String param : params) {
            if (param.startsWith(name + "=")) {
                return param.substring(name.length() + 1);
            }
        }
        return "";
    }
}
