package com.example.frog.t4;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app on a fresh install against the data server stand-in, as a user opens it.
 * Run with mvn test -Dtest=StartRun; it writes target/main.png and prints each cell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class StartRun {
    @Test
    public void run() throws Exception {
        AppHarness.serve();
        MainActivity main = AppHarness.start().get();
        // Runs everything already posted to the main looper, so work the activity queued at start
        // is done before the screen is drawn and the cells are printed.
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.save(AppHarness.draw(main.getWindow().getDecorView()), "target/main.png");
        for (MainActivity.Celldata cell : main.celldatalist) {
            System.out.println(cell.city + " " + cell.area + " AQI " + cell.Naqi + " at " + cell.Ndate);
        }
    }
}
