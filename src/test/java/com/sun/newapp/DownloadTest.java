/*
 * Tests what happens when a link tapped in the home page points at a file. A local HTTP server
 * answers one path with a small CSV and every other path with 404. Each test passes a link
 * straight to the WebView's client, waits for the server to answer, lets the background download
 * finish, then drains the main looper. It then checks the saved file, the progress dialog and the
 * share chooser.
 */
package com.sun.newapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.sun.newapp.MainActivityTest.startHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DownloadTest {
    /**
     * One header row and one data row; the exact bytes are compared with the downloaded file.
     */
    private static final byte[] CSV = "code,count\n6901234567892,3\n".getBytes(StandardCharsets.UTF_8);
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh latch that opens on
     * the first response.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which openLink reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/report.csv");
            // A length of -1 means no body is sent, so a 404 closes without content.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? CSV.length : -1);
            if (found) {
                exchange.getResponseBody().write(CSV);
            }
            exchange.close();
            answered.countDown();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private boolean openLink(MainActivity main, String path) throws Exception {
        WebView webView = main.findViewById(R.id.webview);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Calling shouldOverrideUrlLoading directly stands in for a tap on the link; its return
        // value tells whether the app took over instead of letting the page load.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Up to 5 s for the request to reach the server; the fixed 500 ms pause then lets the
        // download finish writing off the main thread, and idle() runs the UI work it posts.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        return handled;
    }

    @Test
    public void fileLinkDownloadsAndOffersToShare() throws Exception {
        MainActivity main = startHome();
        assertTrue(openLink(main, "/report.csv"));
        // The file lands in the gytscan folder of external storage under the link's last path
        // segment.
        assertArrayEquals(CSV, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "gytscan/report.csv").toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals("正在下载文件中", shadowOf(progress).getTitle());
        // The progress dialog was shown for the download and is dismissed once it completes.
        assertFalse(progress.isShowing());

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is passed as a content URI from the app's file provider, and the read
        // grant lets the receiving app open it.
        assertEquals("content://com.sun.gytscan.fileprovider/gytscan/report.csv", uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void missingFileClosesTheDialogAndSharesNothing() throws Exception {
        MainActivity main = startHome();
        // The link is still taken over on 404; the test then expects no file, no open dialog and
        // no chooser.
        assertTrue(openLink(main, "/missing.csv"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "gytscan/missing.csv").exists());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
