/*
 * Starts the app as a user would, against a fresh AqiServer, before each test, and stops the
 * server after each one. The tests cover the main list's readings and their SharedPreferences
 * caches, the standard spinner and its saved choice, the three-minute refresh limit and the
 * version dialog shown on return. They also cover how Celldata builds runs of observations, swipe
 * to delete through SwipeListView, sharing a screenshot and the MainSort footer row.
 */
package com.example.frog.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import aqiserver.AqiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode makes draw produce real pixels, which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class MainActivityTest {
    private AqiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.serve();
        controller = AppHarness.start();
        main = controller.get();
        // Runs anything still posted to the main thread, so the list shows the final data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The header colour of the first cell as the list shows it.
    private int firstCellHeader() {
        View cell = main.mainlist.getChildAt(0).findViewById(R.id.cellview);
        // Pixel (80, 5) lies in the cell's header bar, whose colour marks the band.
        return AppHarness.draw(cell).getPixel(80, 5);
    }

    @Test
    public void mainListShowsLatestReadingsAndCachesThem() {
        MainActivity.Celldata beijing = main.celldatalist.get(0);
        assertEquals("北京全市平均", beijing.city + beijing.area);
        assertEquals(120, beijing.Naqi);
        assertEquals(45, main.celldatalist.get(1).Naqi);
        assertEquals(Color.rgb(255, 126, 0), firstCellHeader());
        SharedPreferences obs = main.getSharedPreferences("北京全市平均_obs", 0);
        // Observations are cached in a preferences file named city plus area plus _obs, keyed by
        // the time string of slot Cp.
        assertEquals(120, obs.getInt(beijing.Stime.get(beijing.Cp), 0));
        // Forecasts go to the _mod file, and slot 168 must hold one.
        assertTrue(main.getSharedPreferences("北京全市平均_mod", 0).getInt(beijing.Stime.get(168), 0) > 0);
        assertEquals(3, main.mainlist.getAdapter().getCount());
    }

    @Test
    public void chineseStandardConvertsValuesAndIsKept() throws Exception {
        ((Spinner) main.findViewById(R.id.stander)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中国标准", main.getSharedPreferences("User", 0).getString("stander", null));
        // 120 on the US scale is 69 on the Chinese one: 良, yellow, where the US value is orange.
        assertEquals(Color.rgb(255, 255, 0), firstCellHeader());

        // A fresh MainActivity restores the spinner from the saved choice.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("中国标准", ((Spinner) next.findViewById(R.id.stander)).getSelectedItem());
    }

    @Test
    public void refreshDownloadsAgainButNotWithinThreeMinutes() throws Exception {
        MainActivity.Celldata beijing = main.celldatalist.get(0);
        // Clearing the cell means only a new download can bring Naqi back to 120.
        Arrays.fill(beijing.Cobs, 0);
        beijing.Naqi = beijing.Cp = 0;
        main.findViewById(R.id.mainreflash).performClick();
        AppHarness.waitFor(() -> beijing.Naqi == 120);

        Arrays.fill(beijing.Cobs, 0);
        beijing.Naqi = beijing.Cp = 0;
        main.findViewById(R.id.mainreflash).performClick();
        // The second click comes within three minutes, so no download starts and Naqi is still 0
        // after the wait.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, beijing.Naqi);
    }

    @Test
    public void comingBackChecksVersionAndOffersDownload() throws Exception {
        // Pausing, stopping and restarting brings the activity back to the front, which sets off
        // the version check.
        controller.pause().stop().restart();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本已过期", shadowOf(dialog).getTitle());
        // Accepting opens an https link with ACTION_VIEW and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        assertTrue(main.isFinishing());
    }

    @Test
    public void observationsAbove5FormRunsWithExclusiveEnds() {
        MainActivity.Celldata data = main.new Celldata("测试", "全市平均", 0);
        // Slots 10 to 19 hold 100, slot 20 holds 5, which does not count, and slots 21 to 30 hold
        // 80. This gives runs [10, 20) and [21, 31), with the latest value, 80, in slot 30.
        Arrays.fill(data.Cobs, 10, 20, 100);
        data.Cobs[20] = 5;
        Arrays.fill(data.Cobs, 21, 31, 80);
        data.pre();
        // Each download runs pre() again.
        data.pre();
        // One entry per run after two calls shows that a repeat call adds no duplicate runs.
        assertEquals(Arrays.asList(10, 21), data.Syobs);
        assertEquals(Arrays.asList(20, 31), data.Eyobs);
        assertEquals(80, data.Naqi);
        assertEquals(30, data.Cp);
        assertEquals(data.Ctime[30], data.Ndate);
    }

    @Test
    public void downloadedTimesOutsideTheWindowAreDropped() throws Exception {
        MainActivity.Celldata data = main.new Celldata("测试", "全市平均", 0);
        JSONObject json = new JSONObject();
        json.put(data.Stime.get(5), 90);
        // Times before and after the window fill no slot and are not cached, which leaves one
        // preference entry.
        json.put("2015-09-01 00:00:00", 200);
        json.put("2099-01-01 00:00:00", 300);
        data.obsupdate(json);
        assertEquals(90, Arrays.stream(data.Cobs).sum());
        assertEquals(90, data.Cobs[5]);
        assertEquals(1, main.getSharedPreferences("测试全市平均_obs", 0).getAll().size());
    }

    /**
     * Four equal moves let the slop be crossed partway through, as in a real drag.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        AppHarness.touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 4; step++) {
            AppHarness.touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        AppHarness.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void swipingACellLeftShowsDeleteAndTappingItRemovesTheArea() {
        View row = main.mainlist.getChildAt(0);
        // A 50-pixel upward drag is vertical, so the list handles it and the row stays put.
        drag(main.mainlist, 200, 90, 200, 40);
        assertEquals(0, row.getScrollX());

        // A 100-pixel leftward drag with 2 pixels of drift counts as a swipe, and the row snaps
        // fully open.
        drag(main.mainlist, 200, 90, 100, 92);
        assertEquals(main.mainlist.mRightViewWidth, row.getScrollX());
        // The tap at x 300 falls on the revealed part of the open row.
        AppHarness.touch(main.mainlist, MotionEvent.ACTION_DOWN, 300, 90);
        AppHarness.touch(main.mainlist, MotionEvent.ACTION_UP, 300, 90);

        // Deleting removes Beijing from the cell list, the adapter and the Carea table, and shuts
        // the row.
        assertEquals(1, main.celldatalist.size());
        assertEquals("上海", main.celldatalist.get(0).city);
        assertEquals(2, main.mainlist.getAdapter().getCount());
        assertEquals(0, row.getScrollX());
        SQLiteDatabase db = main.openOrCreateDatabase("frog.db", 0, null);
        try (Cursor areas = db.rawQuery("SELECT city FROM Carea", null)) {
            assertEquals(1, areas.getCount());
        }
        db.close();
    }

    @Test
    public void shareDrawsTheListToAPictureOnceIn10Seconds() {
        // Share renders the list to mainscreenshot.png in the cache directory and offers it
        // through a chooser wrapping ACTION_SEND.
        main.findViewById(R.id.share1).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(main.getCacheDir(), "mainscreenshot.png").getPath(), picture.getPath());
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));

        // A second click within 10 seconds starts nothing.
        main.findViewById(R.id.share1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void screenshotIs100Plus180UnitsACell() {
        List<MainActivity.Celldata> cells = new ArrayList<>(main.celldatalist);
        cells.add(main.celldatalist.get(0));
        MainScreenshot shot = new MainScreenshot(main, cells, 1280, 640, "美国标准");
        Bitmap picture = BitmapFactory.decodeFile(shot.pathfile);
        assertEquals(640, picture.getWidth());
        // Read as 100 units of header plus 180 per cell at 2 pixels a unit, three cells make 1320
        // pixels.
        assertEquals(2 * (100 + 3 * 180), picture.getHeight());
        // The header is white, and the first cell's header bar starts 40 units down.
        assertEquals(Color.WHITE, picture.getPixel(20, 40));
        // Green 126 at y 85, 5 pixels into the first cell's bar, is the orange of Beijing's 120.
        assertEquals(126, Color.green(picture.getPixel(20, 2 * 40 + 5)));
    }

    @Test
    public void theFooterFollowsTheCellsAsTheSecondViewType() {
        MainSort sort = new MainSort(main, main.celldatalist, 470, 320, "美国标准");
        // Three items: two cells and the footer, which is view type 1.
        assertEquals(3, sort.getCount());
        assertEquals(2, sort.getViewTypeCount());
        assertEquals(0, sort.getItemViewType(1));
        assertEquals(1, sort.getItemViewType(2));
        assertNotNull(sort.getView(2, null, main.mainlist).findViewById(R.id.moresit));
        main.celldatalist.clear();
        sort.refresh(main.celldatalist);
        // With no cells, the footer is the only item, at position 0.
        assertEquals(1, sort.getItemViewType(0));
    }
}
