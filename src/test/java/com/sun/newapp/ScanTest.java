/*
 * End-to-end scanner tests: a tab click in MainActivity requests a ScanActivity for result, and
 * the test builds that activity from the requested intent. It feeds a synthetic camera frame with
 * a QR or EAN-13 code through the camera shadow and hands the result back to MainActivity. The
 * tests check the single and continuous modes, the beep setting and the code-type setting.
 */
package com.sun.newapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.sun.newapp.MainActivityTest.PERMISSIONS;
import static com.sun.newapp.MainActivityTest.app;
import static com.sun.newapp.MainActivityTest.loadedUrl;
import static com.sun.newapp.MainActivityTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ScanTest {
    private static final String QR_TEXT = "http://127.0.0.1/item?id=7";
    private static final String EAN = "6901234567892";

    /** An NV21 preview frame at the camera's default 640x480 whose Y plane holds the code. */
    private static byte[] frame(BitMatrix code) {
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane: 640*480*3/2
        // = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Every byte starts at 255, so the background reads as white.
        Arrays.fill(nv21, (byte) 255);
        // The code is centred: a 300x300 QR gives left 170 and top 90, and the 400x200 EAN gives
        // left 120 and top 140.
        int left = (640 - code.getWidth()) / 2;
        int top = (480 - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luminance plane is written, as that is all the scanner reads; set
                    // modules become black.
                    nv21[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    private static byte[] qrFrame() throws Exception {
        // The encoded text starts with http, so the scanner returns it unchanged.
        return frame(new QRCodeWriter().encode(QR_TEXT, BarcodeFormat.QR_CODE, 300, 300));
    }

    private static byte[] eanFrame() throws Exception {
        // A 13-digit EAN does not start with http, so the scanner returns it as a server path.
        return frame(new EAN13Writer().encode(EAN, BarcodeFormat.EAN_13, 400, 200));
    }

    /** Opens the scanner that MainActivity asked for, as the host does. */
    private static ScanActivity openScanner(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code must be 1, and the scanner is built from that exact intent so its
        // "scan" extra reaches onCreate.
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
    }

    /** The camera hands a preview frame to the callback the scanner set. */
    private static void preview(ScanActivity scanner, byte[] frame) throws Exception {
        // The camera is private, so reflection gets the instance opened in onResume; the shadow
        // then calls the preview callback the scanner registered.
        Field field = ScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(scanner)).invokePreviewCallback(frame);
    }

    private static void returnResult(MainActivity main, ScanActivity scanner) {
        // Delivers the scanner's result code and intent to MainActivity's result handling, as the
        // framework would after finish.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static MainActivity startGranted() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        return startHome();
    }

    @Test
    public void singleScanLoadsTheUrlOrTheServerPathOnce() throws Exception {
        MainActivity main = startGranted();
        main.findViewById(R.id.ll_scanone).performClick();
        ScanActivity scanner = openScanner(main);
        preview(scanner, qrFrame());
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // A single scan passes no interval, so the scanner returns the default 0.
        assertEquals(0f, shadowOf(scanner).getResultIntent().getFloatExtra("scan", -1f), 0f);
        // One beep, because "SOUND" defaults to on.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        returnResult(main, scanner);
        assertEquals(QR_TEXT, loadedUrl(main));

        SharedPreferencesUtils.setBoolean(app(), "SOUND", false);
        main.findViewById(R.id.ll_scanone).performClick();
        scanner = openScanner(main);
        preview(scanner, eanFrame());
        // With sound turned off, the tone count stays at 1.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        returnResult(main, scanner);
        // The EAN comes back as /6901234567892 and is appended to the server address, followed by
        // the usual IMEI and VER query.
        assertEquals("http://scan.example/" + EAN + "?IMEI=" + DeviceIdUtils.getLocalDeviceId() + "&VER=12", loadedUrl(main));
        Thread.sleep(1200);
        shadowOf(getMainLooper()).idle();
        // Even after 1.2 s, single mode never opens another scanner.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void continuousScanReopensAfterTheIntervalUntilBack() throws Exception {
        SharedPreferencesUtils.setFloat(app(), "scan", 2f);
        MainActivity main = startGranted();
        main.findViewById(R.id.ll_scan).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = shadowOf(dialog).getView().findViewById(R.id.spinner);
        // The dialog starts on the stored interval of 2; entry 2 of the spinner is 1.5, which the
        // edit button saves.
        assertEquals("2", spinner.getSelectedItem());
        spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        shadowOf(dialog).getView().findViewById(R.id.btn_edit).performClick();
        assertEquals(1.5f, SharedPreferencesUtils.getFloat(app(), "scan", 0f), 0f);

        ScanActivity scanner = openScanner(main);
        // The saved interval travels to the scanner in its intent.
        assertEquals(1.5f, scanner.getIntent().getFloatExtra("scan", 0f), 0f);
        preview(scanner, qrFrame());
        returnResult(main, scanner);
        assertEquals(QR_TEXT, loadedUrl(main));
        shadowOf(getMainLooper()).idle();
        // Nothing reopens at once; the next scanner is only requested after the interval.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        // 2 s is more than the 1.5 s interval, so after idling a new scanner has been requested.
        Thread.sleep(2000);
        shadowOf(getMainLooper()).idle();

        scanner = openScanner(main);
        assertEquals(1.5f, scanner.getIntent().getFloatExtra("scan", 0f), 0f);
        scanner.onBackPressed();
        // Back finishes the scanner with RESULT_CANCELED, which ends continuous mode: even after
        // another 2 s nothing new is requested.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        returnResult(main, scanner);
        Thread.sleep(2000);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void codeSettingLimitsWhatReads() throws Exception {
        // CODE 1 restricts the reader to QR codes.
        SharedPreferencesUtils.setInt(app(), "CODE", 1);
        MainActivity main = startGranted();
        main.findViewById(R.id.ll_scanone).performClick();
        ScanActivity scanner = openScanner(main);
        preview(scanner, eanFrame());
        // The EAN frame decodes to nothing, so the scanner stays open, while the QR frame ends it.
        assertFalse(scanner.isFinishing());
        preview(scanner, qrFrame());
        assertTrue(scanner.isFinishing());
    }
}
