/*
 * Robolectric harness shared by the tests. startStub runs stubs/ApiStub.java as a child JVM and
 * waits for its first output line. launch builds MainActivity and pumps the main looper through
 * idleUntil until the WebView has loaded something. stopStub ends the server process. start runs
 * that sequence once without a push extra and prints the loaded URL and every toast text.
 */
package com.application.yongbao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host: runs the stand-in of stubs/ beside the app and the main looper until results
 * are in. Its start(), which the README's start command runs, is no test and prints what the app
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static Process stub;

    @Test
    public void start() throws Exception {
        startStub();
        try {
            // An empty Intent has no notificationUrl extra, so this prints the domain chosen by
            // Utility.getApiServer.
            System.out.println("WebView loaded: " + launch(new Intent()).getLastLoadedUrl());
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // The toast text is read from the shadow's private text field by reflection.
                System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
            }
        } finally {
            stopStub();
        }
    }

    public static void startStub() throws Exception {
        // The server's stderr goes to this JVM's own, while stdout stays piped so the ready line
        // can be read.
        stub = new ProcessBuilder("java", "stubs/ApiStub.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readLine blocks until the server prints its listening line, so no request goes out
        // before port 443 is bound. If the process dies first, readLine returns null and startStub
        // returns anyway.
        new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }

    public static void stopStub() throws Exception {
        if (stub != null) {
            // waitFor ensures the process has exited, so the next test's server can bind port 443
            // again.
            stub.destroy();
            stub.waitFor();
        }
    }

    /** Runs the main looper until done holds or ten seconds pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Two hundred rounds of 50 ms make the ten seconds. Idling after each sleep delivers
        // results that network threads have posted. On timeout it returns silently and the
        // caller's asserts decide.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts MainActivity with the intent and waits until its WebView has loaded a page. */
    public static ShadowWebView launch(Intent intent) throws InterruptedException {
        // setup runs onCreate through onResume, so the version check and IP lookup are already
        // under way.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // MainActivity's content view is the WebView itself, so it is the content frame's first
        // child.
        ShadowWebView webView = shadowOf((WebView) content.getChildAt(0));
        idleUntil(() -> webView.getLastLoadedUrl() != null);
        return webView;
    }
}
