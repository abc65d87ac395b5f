/*
 * Tests the server address dialog shown on each start after consent. By default it counts down 3
 * seconds and then loads the home page from the stored address. Its second button connects at
 * once; the edit button switches to an edit mode that stops the countdown and saves only an
 * address that answers. The helpers read views from the latest dialog.
 */
package com.sun.newapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.sun.newapp.MainActivityTest.app;
import static com.sun.newapp.MainActivityTest.loadedUrl;
import static com.sun.newapp.MainActivityTest.startWithConsent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ServerAddressTest {

    private static View dialogView() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static String text(int id) {
        return ((TextView) dialogView().findViewById(id)).getText().toString();
    }

    @Test
    public void countdownClosesTheDialogAndLoadsHome() {
        MainActivity activity = startWithConsent();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("scan.example", text(R.id.tv_url));
        // The edit button's label shows the seconds left (3, 2, 1) and nothing loads until the
        // count reaches zero.
        for (int left = 3; left > 0; left--) {
            assertEquals("设置（" + left + "）", text(R.id.btn_edit));
            assertNull(loadedUrl(activity));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(dialog.isShowing());
        assertEquals("http://scan.example?IMEI=" + DeviceIdUtils.getLocalDeviceId() + "&VER=12", loadedUrl(activity));
    }

    @Test
    public void connectLoadsTheSavedAddressAtOnce() {
        MainActivity activity = startWithConsent();
        // btn_cacle connects right away with the stored address and closes the dialog.
        dialogView().findViewById(R.id.btn_cacle).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("http://scan.example?IMEI=" + DeviceIdUtils.getLocalDeviceId() + "&VER=12", loadedUrl(activity));
    }

    @Test
    public void saveKeepsOnlyAnAddressThatAnswers() {
        MainActivity activity = startWithConsent();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button edit = dialogView().findViewById(R.id.btn_edit);
        EditText field = dialogView().findViewById(R.id.et_url);
        edit.performClick();
        // Edit mode relabels both buttons, shows the field prefilled with the stored address, and
        // stops the countdown: the dialog is still open after 5 s.
        assertEquals("保存", edit.getText().toString());
        assertEquals("恢复", text(R.id.btn_cacle));
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("scan.example", field.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());

        field.setText("bad..host");
        edit.performClick();
        // An address that does not answer brings up a toast, leaves the stored address unchanged
        // and keeps the dialog open.
        assertEquals("无效的服务器", ShadowToast.getTextOfLatestToast());
        assertEquals("scan.example", SharedPreferencesUtils.getString(app(), "url", null));
        assertTrue(dialog.isShowing());

        field.setText("localhost");
        edit.performClick();
        // A reachable address is saved, the dialog closes and the home page loads from the new
        // address.
        assertEquals("localhost", SharedPreferencesUtils.getString(app(), "url", null));
        assertFalse(dialog.isShowing());
        assertEquals("http://localhost?IMEI=" + DeviceIdUtils.getLocalDeviceId() + "&VER=12", loadedUrl(activity));
    }
}
