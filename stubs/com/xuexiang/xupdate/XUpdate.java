/*
 * Stand-in for the update library com.xuexiang.xupdate (no registry serves it).
 * An update check GETs the update URL through the app's IUpdateHttpService off the main thread, hands the
 * body to the app's parser and, for a newer version not ignored, shows the update dialog on the main thread.
 */
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

public class XUpdate {
    private static final String TAG = "XUpdate";
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    private static final XUpdate INSTANCE = new XUpdate();
    private IUpdateHttpService mHttpService;
    private SharedPreferences mPrefs;

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        mHttpService = httpService;
        return this;
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("xupdate_prefs", Context.MODE_PRIVATE);
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mUpdateUrl;
        private IUpdateParser mParser;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        /** The stand-in hands the download to the browser, so there is no download to move to the background. */
        public Builder supportBackgroundUpdate(boolean supportBackgroundUpdate) {
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            mParser = parser;
            return this;
        }

        public void update() {
            new Thread(() -> {
                try {
                    UpdateEntity entity = mParser.parseJson(INSTANCE.mHttpService.get(mUpdateUrl));
                    if (entity != null && entity.isHasUpdate()
                            && INSTANCE.mPrefs.getInt(KEY_IGNORE_VERSION, -1) != entity.getVersionCode()) {
                        new Handler(Looper.getMainLooper()).post(() -> showUpdateDialog(entity));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "update check failed: " + e);
                }
            }).start();
        }

        private void showUpdateDialog(final UpdateEntity entity) {
            // A plain AlertDialog with fixed texts, where XUpdate shows its own update dialog that
            // downloads and installs the APK.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                    .setMessage("新版本大小：" + entity.getSize() + "KB\n\n" + entity.getUpdateContent())
                    .setCancelable(!entity.isForce())
                    .setPositiveButton("更新", (dialog, which) -> mContext.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()))));
            if (!entity.isForce()) {
                builder.setNegativeButton("关闭", null);
                if (entity.isIgnorable()) {
                    builder.setNeutralButton("忽略", (dialog, which) -> INSTANCE.mPrefs.edit()
                            .putInt(KEY_IGNORE_VERSION, entity.getVersionCode()).apply());
                }
            }
            builder.show();
        }
    }
}
