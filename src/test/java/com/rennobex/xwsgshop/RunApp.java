/*
 * Launches the app as a JUnit test under Robolectric, either from the test runner or from main.
 * main hands the class to JUnitCore so that @RunWith and the server @Rule take effect, prints the
 * stack trace of each failure and exits with a status. start looks up the launcher activity,
 * drives it through setup, runs the main looper for a while, then prints the server address, the
 * activity class and the view tree. print walks that tree depth-first.
 */
package com.rennobex.xwsgshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the replacement shop server on a free 127.0.0.1 port, then the manifest's launcher
 * activity the way Android starts the app, and the screen's visible views printed once it settles.
 * Run with: mvn -q test-compile exec:exec@app
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    public static void main(String[] args) {
        // Running through JUnitCore is what applies the Robolectric runner and the rule; calling
        // start directly would have no sandbox and no server.
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A status of 0 only when every test passed, so the calling build step can tell a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the main looper 25 times, 20 ms apart (about half a second), so network answers
        // posted to it can reach the screen before printing.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Server: " + server.server().baseUrl());
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE drops out together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each level of depth adds two spaces of indent.
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        // Only non-empty text is shown, in quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
