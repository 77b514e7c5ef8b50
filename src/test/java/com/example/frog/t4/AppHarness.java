/*
 * Gives the tests one way to run the app end to end. serve starts an AqiServer and repoints the
 * static URL fields of StartActivity, MainActivity and SitVIew at it, so it has to run before
 * start. start launches StartActivity, follows the intent it fires into MainActivity and waits
 * until the data is in. waitFor is the polling loop the other helpers use; touch feeds single
 * touch events to a view, and draw and save render a view to a PNG.
 */
package com.example.frog.t4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import aqiserver.AqiServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests and StartRun share: the data server stand-in, and the app's start as a user makes it.
 */
class AppHarness {
    /** Starts the stand-in from stubs/server/aqi.txt on a free port and points the app's three hosts at it. */
    static AqiServer serve() throws IOException {
        AqiServer server = new AqiServer(0, Paths.get("stubs/server/aqi.txt"));
        StartActivity.URL = server.url();
        MainActivity.URL = server.url();
        SitVIew.URL = server.url();
        return server;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Results posted back to the main thread run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches StartActivity and follows it to MainActivity, once its downloads have come in. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the intent it found back out.
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Done when every cell has a reading above 5 and has ismod set.
        waitFor(() -> main.get().celldatalist.stream().allMatch(c -> c.Naqi > 5 && c.ismod));
        return main;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap draw(View view) {
        // The view has to be laid out first, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
