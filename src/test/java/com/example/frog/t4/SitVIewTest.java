/*
 * Opens SitVIew the way a user does, by tapping the left part of the first main-list cell, and
 * waits until the 北京官园 station cache has entries. The tests check the chart SItmainView and the
 * station list, and picking an hour by touching the chart and then releasing it. They also check
 * which of observation and forecast a slot shows, how ACelldata builds runs, and how picked values
 * follow the Chinese standard.
 */
package com.example.frog.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import aqiserver.AqiServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lets draw return real pixels for the colour checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class SitVIewTest {
    private AqiServer server;
    private SitVIew detail;
    private SItmainView chart;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.serve();
        MainActivity main = AppHarness.start().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.mainlist.getChildAt(0).findViewById(R.id.leftpart).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SitVIew.class.getName(), intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(SitVIew.class, intent).setup().get();
        chart = detail.findViewById(R.id.sitview_main);
        // Station readings arrive after the screen opens, so setup waits for one station's cache
        // to fill.
        AppHarness.waitFor(() -> detail.getSharedPreferences("北京官园_sit", 0).getAll().size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Mirrors the chart's layout: 168 slots across the width less 10 pixels, starting 5 pixels in.
     * At width 320, slot 10 sits at 310 / 168 * 10 + 5, about 23.5.
     */
    private static float slotX(int width, int j) {
        return ((float) width - 10) / 168 * j + 5;
    }

    private SitCellView firstStationRow() {
        return ((ListView) detail.findViewById(R.id.sitview_sitlist)).getChildAt(0).findViewById(R.id.sitview_cell);
    }

    @Test
    public void detailShowsTheAreaAndItsStationsTwoToARow() {
        assertEquals("北京", detail.getSharedPreferences("User", 0).getString("city", null));
        ListView stations = detail.findViewById(R.id.sitview_sitlist);
        assertEquals(2, stations.getAdapter().getCount());
        assertTrue(detail.getSharedPreferences("北京万寿西宫_sit", 0).getAll().containsValue(131));
        // The chart's header shows the latest reading, 120: 轻度污染, orange.
        assertEquals(Color.rgb(255, 126, 0), AppHarness.draw(chart).getPixel(80, 5));
        // The station rows start at the chart's latest hour, olocal.
        assertEquals(detail.olocal, firstStationRow().local);
    }

    @Test
    public void touchingTheChartPicksAnHourAndReleasingGoesBack() {
        int hour = detail.olocal + 24;
        // Sending the touch through the decor view gives it the route a finger's touch would take.
        AppHarness.touch(detail.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, slotX(chart.width, hour), 60);
        assertEquals(hour, detail.local);
        assertEquals(hour, firstStationRow().local);

        // Releasing returns both the chart and the station rows to olocal.
        AppHarness.touch(detail.getWindow().getDecorView(), MotionEvent.ACTION_UP, slotX(chart.width, hour), 60);
        assertEquals(detail.olocal, detail.local);
        assertEquals(detail.olocal, firstStationRow().local);
    }

    @Test
    public void pickingPrefersAnObservationAndNeedsToBeWithinOnePixel() {
        // Slot 10 has observation 80 and forecast 160, slot 11 has only forecast 180, and slot 12
        // has nothing.
        SitVIew.ACelldata data = detail.new ACelldata("测试", "全市平均", 0);
        data.Cobs[10] = 80;
        data.Cmod[10] = 160;
        data.Cmod[11] = 180;
        SItmainView view = new SItmainView(detail, null);
        view.pre(470, 320, data, "美国标准");
        // Layout gives the view the 320-pixel width that slotX assumes.
        view.layout(0, 0, 320, 180);

        // Cslocal returns the slot it picked at that x.
        assertEquals(10, view.Cslocal(slotX(320, 10), 0));
        // The observation, 80 (良, yellow), is shown rather than the forecast, 160.
        assertEquals(Color.rgb(255, 255, 0), AppHarness.draw(view).getPixel(80, 5));
        assertEquals(11, view.Cslocal(slotX(320, 11), 0));
        // The forecast 180 is 中度污染, which is red.
        assertEquals(Color.rgb(255, 0, 0), AppHarness.draw(view).getPixel(80, 5));
        // Slot 12 has neither, and slot 11 is more than a pixel away.
        assertEquals(0, view.Cslocal(slotX(320, 11) + 1.2f, 0));
    }

    @Test
    public void eachDownloadLeavesOneRunPerStretchOfObservations() throws Exception {
        SitVIew.ACelldata data = detail.new ACelldata("测试", "全市平均", 0);
        JSONObject json = new JSONObject();
        // One observation at slot 10, taken in twice, still forms the single run [10, 11).
        json.put(data.Stime.get(10), 80);
        data.obsupdate(json);
        data.obsupdate(json);
        assertEquals(Arrays.asList(10), data.Syobs);
        assertEquals(Arrays.asList(11), data.Eyobs);
    }

    @Test
    public void pickedAndLatestValuesFollowTheChineseStandard() {
        SitVIew.ACelldata data = detail.new ACelldata("测试", "全市平均", 0);
        data.Cobs[10] = 80;
        // Naqi is the latest reading, shown when nothing is picked.
        data.Naqi = 120;
        SItmainView view = new SItmainView(detail, null);
        view.pre(470, 320, data, "中国标准");
        view.layout(0, 0, 320, 180);
        // 80 is 43 on the Chinese scale: 优, green.
        view.Cslocal(slotX(320, 10), 0);
        assertEquals(Color.rgb(0, 228, 0), AppHarness.draw(view).getPixel(80, 5));
        // Releasing shows the latest reading again, 120 as 69: 良, yellow.
        view.Nolocal();
        assertEquals(Color.rgb(255, 255, 0), AppHarness.draw(view).getPixel(80, 5));
    }
}
