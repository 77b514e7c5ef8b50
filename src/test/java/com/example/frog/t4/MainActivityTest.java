package com.example.frog.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import aqiserver.AqiServer;

import java.util.Arrays;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class MainActivityTest {
    private AqiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Jobs.serve();
        controller = Jobs.start();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The header colour of the first cell as the list shows it.
    private int firstCellHeader() {
        View cell = main.mainlist.getChildAt(0).findViewById(R.id.cellview);
        return Jobs.draw(cell).getPixel(80, 5);
    }

    @Test
    public void mainListShowsLatestReadingsAndCachesThem() {
        MainActivity.Celldata beijing = main.celldatalist.get(0);
        assertEquals("北京全市平均", beijing.city + beijing.area);
        assertEquals(120, beijing.Naqi);
        assertEquals(45, main.celldatalist.get(1).Naqi);
        assertEquals(Color.rgb(255, 126, 0), firstCellHeader());
        SharedPreferences obs = main.getSharedPreferences("北京全市平均_obs", 0);
        assertEquals(120, obs.getInt(beijing.Stime.get(beijing.Cp), 0));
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

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("中国标准", ((Spinner) next.findViewById(R.id.stander)).getSelectedItem());
    }

    @Test
    public void refreshDownloadsAgainButNotWithinThreeMinutes() throws Exception {
        MainActivity.Celldata beijing = main.celldatalist.get(0);
        Arrays.fill(beijing.Cobs, 0);
        beijing.Naqi = beijing.Cp = 0;
        main.findViewById(R.id.mainreflash).performClick();
        Jobs.waitFor(() -> beijing.Naqi == 120);

        Arrays.fill(beijing.Cobs, 0);
        beijing.Naqi = beijing.Cp = 0;
        main.findViewById(R.id.mainreflash).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, beijing.Naqi);
    }

    @Test
    public void comingBackChecksVersionAndOffersDownload() throws Exception {
        controller.pause().stop().restart();
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本已过期", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void observationsAbove5FormRunsWithExclusiveEnds() {
        MainActivity.Celldata data = main.new Celldata("测试", "全市平均", 0);
        Arrays.fill(data.Cobs, 10, 20, 100);
        data.Cobs[20] = 5;
        Arrays.fill(data.Cobs, 21, 31, 80);
        data.pre();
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
        json.put("2015-09-01 00:00:00", 200);
        json.put("2099-01-01 00:00:00", 300);
        data.obsupdate(json);
        assertEquals(90, Arrays.stream(data.Cobs).sum());
        assertEquals(90, data.Cobs[5]);
        assertEquals(1, main.getSharedPreferences("测试全市平均_obs", 0).getAll().size());
    }
}
