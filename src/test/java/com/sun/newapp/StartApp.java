/*
 * Builds MainActivity through Robolectric's full start-up lifecycle and prints two lines: the
 * dialog showing at the end (its title, or its visible text when it has no title, or "none") and
 * the URL the WebView last loaded. Nothing is asserted, so any screen state prints and the run
 * passes.
 */
package com.sun.newapp;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does (MyApp, then MainActivity) and prints what the screen shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() drives create, start, postCreate, resume and visible, so any dialog opened
        // during start-up already exists when the next line looks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric keeps the last AlertDialog shown; null when none was.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = "none";
        if (dialog != null && dialog.isShowing()) {
            CharSequence title = shadowOf(dialog).getTitle();
            // An untitled dialog, such as one built on a custom view, is described by its visible
            // texts, so a view holding "A" and "B" prints "A B ".
            shown = TextUtils.isEmpty(title) ? texts(shadowOf(dialog).getView()) : title.toString();
        }
        System.out.println("dialog: " + shown);
        System.out.println("webview: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Walks the tree depth first: a visible TextView (buttons included) gives its text plus a
     * space, a hidden one gives nothing, and any other non-group view gives an empty string. Only
     * TextView visibility is checked, so children of a hidden group still count.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition so a plain View ends the loop at once
        // without a bad cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
