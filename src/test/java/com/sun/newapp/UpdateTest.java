/*
 * Tests the update check end to end: a loopback HTTP server answers the app's update request with
 * JSON chosen per test, the app is started with consent given, and the dialog it shows is read
 * back through Robolectric's shadows. The server takes a free port before each test and XHttp's
 * base URL is pointed at it, and a semaphore released per answer lets a test wait for the request.
 * A test must set json before starting the app, since the handler reads it only when a request
 * arrives.
 */
package com.sun.newapp;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.xuexiang.xhttp2.XHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.sun.newapp.MainActivityTest.click;
import static com.sun.newapp.MainActivityTest.startWithConsent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UpdateTest {
    /**
     * Starts at zero, so tryAcquire blocks until the first answer; each start of the app consumes
     * one permit.
     */
    private final Semaphore answered = new Semaphore(0);
    private HttpServer server;
    /**
     * Body of every answer, read when each request arrives, so a test can change it between two
     * starts.
     */
    private String json;
    private MainActivity main;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; the one chosen is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Update/", exchange -> {
            // The length sent is the UTF-8 byte count, not the char count: the six Chinese
            // characters of the content take 18 bytes.
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Released only after the body is written and the exchange closed, so a waiting test
            // knows the full answer went out.
            answered.release();
        });
        server.start();
        // Points XHttp at this server, so requests built from the base URL land under the /Update/
        // context.
        XHttp.getInstance().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        // Delay 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * version(13, true, true) gives versionCode 13 with isForce and isIgnorable true; name,
     * content, download URL and apkSize 2048 stay fixed, and the tests check them in the dialog.
     */
    private static String version(int versionCode, boolean force, boolean ignorable) {
        return "{\"versionCode\":" + versionCode + ",\"versionName\":\"4.3.6\",\"modifyContent\":\"修复连续扫码\","
                + "\"downloadUrl\":\"http://127.0.0.1/gytscan.apk\",\"apkSize\":2048,"
                + "\"isForce\":" + force + ",\"isIgnorable\":" + ignorable + "}";
    }

    /** Starts the app and returns the update dialog, or null when the check shows none. */
    private AlertDialog startAndCheck() throws Exception {
        main = startWithConsent();
        // Fails when the server got no request within 5 s.
        assertTrue(answered.tryAcquire(5, TimeUnit.SECONDS));
        // The answer is parsed and the dialog posted from a background thread after the response,
        // so the pause lets that post land before the main looper runs it.
        Thread.sleep(500);
        // Runs the posted work, including showing the dialog.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence title = shadowOf(dialog).getTitle();
        // Any other dialog, such as one for consent or permissions, counts as no update dialog
        // because its title lacks 版本.
        return title != null && title.toString().contains("版本") ? dialog : null;
    }

    @Test
    public void newerVersionShowsTheDialogWhoseButtonOpensTheDownload() throws Exception {
        // isForce true: the dialog must not be cancellable and gets neither a close nor an ignore
        // button, as the asserts below check.
        json = version(13, true, true);
        AlertDialog dialog = startAndCheck();
        assertEquals("是否升级到4.3.6版本？", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("修复连续扫码"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2048"));
        assertFalse(shadowOf(dialog).isCancelable());
        // getButton gives a button even when none was set, only hidden, so isShown is checked
        // rather than null.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The shadow records the intent started by the positive button without launching anything.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/gytscan.apk", view.getDataString());
    }

    @Test
    public void sameVersionOrBadAnswerShowsNothing() throws Exception {
        // Same versionCode 12 and neither force nor ignore: the check must show nothing.
        json = version(12, false, false);
        assertNull(startAndCheck());
        // A body that is not JSON must show nothing either; the second start reuses the same
        // running server.
        json = "<html>not found</html>";
        assertNull(startAndCheck());
    }

    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        // Not forced but ignorable: the dialog can be cancelled and has the 忽略 button, which
        // stores versionCode 13 as ignored.
        json = version(13, false, true);
        AlertDialog dialog = startAndCheck();
        assertTrue(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        // Clears the remembered dialog so the next check cannot find this one again.
        ShadowAlertDialog.reset();
        // The second check gets the same versionCode 13, which now equals the stored ignored one,
        // so no dialog follows.
        assertNull(startAndCheck());
    }
}
