/*
 * Collects device identifiers from several independent sources and returns each as a string.
 * getIMEI and getLocalDeviceId share one random UUID kept in the file gyt.android at the root of
 * external storage: the first call creates and writes it, and later calls read it back through
 * readSDFile. Every other method queries a single platform source (telephony, system properties,
 * /proc/cpuinfo, settings, Build fields, Wi-Fi, Bluetooth), logs the value, and returns null or a
 * default instead of throwing. That file is the only state shared between calls.
 */
package com.sun.newapp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceIdUtils {
    private static final String TAG = "DeviceIdUtils";

    /**
     * Reads one byte at a time and casts each byte to a char, so only single-byte text comes back
     * intact. Any IOException, including a missing file, returns "", which callers treat as "no id
     * stored yet".
     */
    public static String readSDFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
        StringBuffer sb = new StringBuffer();
        try (FileInputStream fis = new FileInputStream(file)) {
            while (true) {
                int i = fis.read();
                if (i != -1) {
                    sb.append((char) i);
                } else {
                    return sb.toString();
                }
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Creates or truncates the file and writes the bytes in the platform default charset. Failures
     * propagate to the caller.
     */
    public static void saveToSDCard(String filename, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), filename);
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            outStream.write(content.getBytes());
        }
    }

    /**
     * If writing the new UUID fails, it is still returned but not persisted, so the next call
     * produces a different id.
     */
    public static String getIMEI(Context context) {
        String androidId = readSDFile("gyt.android");
        if (TextUtils.isEmpty(androidId)) {
            // No stored id yet: create one and persist it on external storage
            String newId = UUID.randomUUID().toString();
            try {
                saveToSDCard("gyt.android", newId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newId;
        }
        return androidId;
    }

    /**
     * Uses the same logic and the same file as getIMEI, so both return the same value once the
     * file exists.
     */
    public static String getLocalDeviceId() {
        String androidId = readSDFile("gyt.android");
        if (TextUtils.isEmpty(androidId)) {
            String newId = UUID.randomUUID().toString();
            try {
                saveToSDCard("gyt.android", newId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newId;
        }
        return androidId;
    }

    /**
     * Returns a fresh random value on every call and never stores it.
     */
    public static String getUUID() {
        String uuid = UUID.randomUUID().toString();
        Log.d(TAG, "getUUID: uuid " + uuid);
        return uuid;
    }

    /**
     * Returns null when getDeviceId throws or reports no id. The exception is logged, not
     * rethrown.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (Exception ex) {
            Log.d(TAG, "getImei: error " + ex.toString());
        }
        Log.d(TAG, "getImei: imei " + imei);
        return imei;
    }

    /**
     * Calls the hidden SystemProperties.get through reflection. "unknown" is returned when
     * ro.serialno is unset, and null when any reflection step fails.
     */
    public static String getSnId() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String sn = (String) get.invoke(c, "ro.serialno", "unknown");
            Log.d(TAG, "getOnlyId:sn: " + sn);
            return sn;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "0" on end of output, on an IOException, or when no "Serial" line appears. Otherwise
     * it returns the trimmed text after the first colon, so "Serial\t: 1234" gives "1234".
     */
    public static String getCpuSerial() {
        String serial = "0";
        Process pp = null;
        try {
            // Scan the first lines of /proc/cpuinfo for the "Serial" entry
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Reads at most 99 lines, since i runs from 1 to 99.
            for (int i = 1; i < 100; i++) {
                String line = input.readLine();
                if (line == null) {
                    return serial;
                }
                if (line.indexOf("Serial") > -1) {
                    return line.substring(line.indexOf(":") + 1, line.length()).trim();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        return serial;
    }

    /**
     * Returns null when the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String s = null;
        try {
            s = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception ex) {
            Log.d(TAG, "getAndroidId: error " + ex.toString());
        }
        Log.d(TAG, "getAndroidId: " + s);
        return s;
    }

    public static String getSerialNum() {
        String s = null;
        try {
            s = Build.SERIAL;
        } catch (Exception ex) {
            Log.d(TAG, "getSerialNum: error " + ex.toString());
        }
        Log.d(TAG, "getSerialNum: " + s);
        return s;
    }

    /**
     * Builds a 15-character string: "35" followed by 13 digits, each the length of a Build field
     * mod 10. For example, a MODEL of "Pixel 5" has length 7 and contributes 7. Devices whose
     * fields have matching lengths get the same value.
     */
    public static String getPesudoUniqueID() {
        String uuid = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        Log.d(TAG, "getPesudoUniqueID: " + uuid);
        return uuid;
    }

    public static String getWLANMACAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        Log.d(TAG, "getWLANMACAddress: " + mac);
        return mac;
    }

    public static String getBTMACAddress() {
        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns null when the device has no Bluetooth adapter.
        String address = m_BluetoothAdapter == null ? null : m_BluetoothAdapter.getAddress();
        Log.d(TAG, "getBTMACAddress: " + address);
        return address;
    }
}
