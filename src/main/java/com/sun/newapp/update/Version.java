/*
 * Plain holder for one update description: its private fields have only getters and nothing in the
 * class assigns them, so they keep the Java defaults (0, null, false) unless filled from outside,
 * for example by reflection.
 */
package com.sun.newapp.update;

/**
 * 服务器 /Update/ 返回的版本信息
 */
public class Version {
    private int versionCode;
    private String versionName;
    private String modifyContent;
    private String downloadUrl;
    private long apkSize;
    private boolean isForce;
    private boolean isIgnorable;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public boolean isIsForce() {
        return isForce;
    }

    public boolean isIsIgnorable() {
        return isIgnorable;
    }
}
