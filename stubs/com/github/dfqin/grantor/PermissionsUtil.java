/*
 * Stand-in for the permission library com.github.dfqin.grantor (no registry serves it).
 * It asks the system whether every listed permission is granted; when one is missing it shows the
 * tip dialog (when asked to), whose ensure button opens the app's settings page, or reports the denial.
 */
package com.github.dfqin.grantor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class PermissionsUtil {

    public static void requestPermission(final Activity activity, final PermissionListener listener,
                                         final String[] permission, boolean isShowTip, TipInfo tip) {
        // Only the current grant state is checked and the system is never asked; the grantor
        // library requests missing permissions at runtime and shows its tip only after a refusal.
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                if (isShowTip) {
                    showTipsDialog(activity, listener, permission, tip);
                } else {
                    listener.permissionDenied(permission);
                }
                return;
            }
        }
        listener.permissionGranted(permission);
    }

    private static void showTipsDialog(final Activity activity, final PermissionListener listener,
                                       final String[] permission, TipInfo tip) {
        new AlertDialog.Builder(activity)
                .setTitle(tip.title)
                .setMessage(tip.content)
                .setCancelable(false)
                .setNegativeButton(tip.cancel, (dialog, which) -> listener.permissionDenied(permission))
                .setPositiveButton(tip.ensure, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                    listener.permissionDenied(permission);
                })
                .show();
    }

    public static class TipInfo {
        private final String title;
        private final String content;
        private final String cancel;
        private final String ensure;

        public TipInfo(String title, String content, String cancel, String ensure) {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }
}
