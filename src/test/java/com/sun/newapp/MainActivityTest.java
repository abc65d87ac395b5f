package com.sun.newapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests MainActivity start-up and its WebView through Robolectric: privacy consent on first start,
 * the server address countdown, permission prompts, the home and settings pages, and how page
 * links and alerts are handled. The static helpers are shared with the other test classes:
 * startWithConsent skips the privacy dialog, startHome also waits out the countdown, and loadedUrl
 * and click read and drive the UI.
 */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /**
     * Everything the app asks for at start; granting these up front keeps the permission dialog
     * and the refusal toast from appearing.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.VIBRATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app started from the launcher after an earlier start's consent. */
    static MainActivity startWithConsent() {
        // Storing true under "12" is what the consent dialog's positive button does (see the first
        // test), so this start goes straight to the server address dialog.
        SharedPreferencesUtils.setBoolean(app(), "12", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Started with consent, once the server address dialog has counted down and the home page loaded. */
    static MainActivity startHome() {
        MainActivity activity = startWithConsent();
        // Three seconds is the length of the countdown; afterwards the dialog is gone and the home
        // page has loaded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    static String loadedUrl(MainActivity activity) {
        // Null until the WebView has loaded anything.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs any work the button posts to the main thread, so assertions after click see
        // its effects.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstStartAsksConsentThenLoadsHomeAndLaterStartsSkipIt() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "gytscan");
        // An old download folder with a file in it is created so the test can check that accepting
        // consent removes it.
        assertTrue(download.mkdirs() && new File(download, "old.csv").createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each bottom tab's first child is its label, which must not be empty.
        for (int id : new int[]{R.id.ll_scan, R.id.ll_scanone, R.id.ll_pc, R.id.ll_setting}) {
            assertFalse(((TextView) ((LinearLayout) activity.findViewById(id)).getChildAt(0)).getText().toString().isEmpty());
        }
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策", shadowOf(privacy).getTitle());
        assertEquals(R.mipmap.gyt_logo, shadowOf(privacy).getIconId());
        // Nothing loads before consent is given.
        assertNull(loadedUrl(activity));

        click(privacy, AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPreferencesUtils.getBoolean(app(), "12", false));
        // Accepting stores the consent flag and the default server address.
        assertEquals("scan.example", SharedPreferencesUtils.getString(app(), "url", null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The home URL is the stored address plus this device's id as IMEI and VER=12.
        assertEquals("http://scan.example?IMEI=" + DeviceIdUtils.getLocalDeviceId() + "&VER=12", loadedUrl(activity));
        // The folder is removed asynchronously, so the test polls up to 100 times 20 ms, about 2
        // s, before asserting.
        for (int i = 0; i < 100 && download.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(download.exists());

        ShadowAlertDialog.reset();
        startWithConsent();
        // A later start with consent shows the server address dialog (it has tv_url) instead of
        // the privacy dialog.
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.tv_url));
    }

    @Test
    public void refusingConsentClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // The negative button closes the app and stores no consent.
        assertFalse(SharedPreferencesUtils.getBoolean(app(), "12", false));
    }

    @Test
    public void missingPermissionsAskWithTheTipOrAreDenied() {
        MainActivity activity = startWithConsent();
        // Without granted permissions, the refusal toast appears at start.
        assertEquals("已拒绝，程序可能无法使用", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        activity.findViewById(R.id.ll_pc).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("授权", shadowOf(tip).getTitle());
        // The positive button opens this app's system settings page, and the refusal toast is
        // shown again.
        click(tip, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.sun.gytscan", settings.getDataString());
        assertEquals("已拒绝，程序可能无法使用", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity.findViewById(R.id.ll_setting).performClick();
        // With the negative button nothing is started and only the toast is shown.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("已拒绝，程序可能无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.ll_pc).performClick();
        // Once everything is granted, tapping a tab shows neither the dialog nor a toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void homeAndSettingsPagesLoadAndBackGoesBackInTheWebView() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        MainActivity activity = startWithConsent();
        String id = DeviceIdUtils.getLocalDeviceId();
        WebView webView = activity.findViewById(R.id.webview);
        activity.findViewById(R.id.ll_setting).performClick();
        // The settings tab loads the /SET/ path with the same IMEI and VER query as the home page.
        assertEquals("http://scan.example/SET/?IMEI=" + id + "&VER=12", loadedUrl(activity));
        activity.findViewById(R.id.ll_pc).performClick();
        assertEquals("http://scan.example?IMEI=" + id + "&VER=12", loadedUrl(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        View progress = activity.findViewById(R.id.progressbar);
        // The client's page callbacks are called directly: the progress bar shows when a page
        // starts and hides when it finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, loadedUrl(activity), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loadedUrl(activity));
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(webView).setCanGoBack(true);
        // With WebView history available, Back is consumed and moves the WebView back once instead
        // of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void pageLinksSetSoundAndCodesRefuseGoogleAndDial() {
        MainActivity activity = startHome();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A settings link still loads in the page (false), but on the way its SOUND and CODE query
        // values are stored: SOUND=0 becomes false and CODE=2 becomes 2.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://scan.example/SET/?SOUND=0&CODE=2"));
        assertFalse(SharedPreferencesUtils.getBoolean(app(), "SOUND", true));
        assertEquals(2, SharedPreferencesUtils.getInt(app(), "CODE", 0));

        // A blocked host is intercepted with a toast and not loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.google.com/"));
        assertEquals("国内不能访问google,拦截该url", ShadowToast.getTextOfLatestToast());

        // A tel: link is handed to the system with ACTION_VIEW and the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void pageAlertShowsAndConfirms() {
        MainActivity activity = startHome();
        WebView webView = activity.findViewById(R.id.webview);
        boolean[] confirmed = {false};
        // The JsResult callback records whether the page alert was confirmed or cancelled.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the app shows its own dialog, with the page message, instead of the
        // WebView's default.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://scan.example", "已保存", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示信息:", shadowOf(alert).getTitle());
        assertEquals("已保存", shadowOf(alert).getMessage());
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        // The page's JavaScript reaches the activity itself under the name "android".
        assertTrue(shadowOf(webView).getJavascriptInterface("android") == activity);
    }
}
