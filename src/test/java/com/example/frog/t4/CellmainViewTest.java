/*
 * Holds CellmainView, SItmainView and SitCellView to the same three rules: Cstander's conversion
 * to the Chinese standard, the height a value takes on a chart, and the Style band with its word
 * and colour. Fixed points pin each rule down, and loops check that the classes give equal
 * answers.
 */
package com.example.frog.t4;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the cells, the detail chart and the station rows share. */
@RunWith(RobolectricTestRunner.class)
public class CellmainViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CellmainView cell = new CellmainView(context);
    private final SItmainView chart = new SItmainView(context, null);
    private final SitCellView station = new SitCellView(context);

    @Test
    public void chineseStandardConvertsInTwoStagesAndClampsAbove500() {
        assertEquals(0, cell.Cstander(0));
        assertEquals(22, cell.Cstander(50));
        assertEquals(57, cell.Cstander(100));
        assertEquals(69, cell.Cstander(120));
        assertEquals(417, cell.Cstander(400));
        assertEquals(500, cell.Cstander(500));
        assertEquals(500, cell.Cstander(501));
        assertEquals(500, cell.Cstander(900));
        // The range runs below 0 and past the 500 clamp, so the classes must also agree at the
        // edges.
        for (int aqi = -5; aqi <= 600; aqi++) {
            assertEquals("at " + aqi, cell.Cstander(aqi), chart.Cstander(aqi));
            assertEquals("at " + aqi, cell.Cstander(aqi), station.Cstander(aqi));
        }
    }

    @Test
    public void heightGivesEachBandItsSixthOfTheChart() {
        // With dis 50 and all 120, a value of 50 lands at height 150 and 500 at height 50; only 0
        // gets -1.
        cell.dis = chart.dis = 50;
        cell.all = chart.all = 120;
        int[] aqi = {0, 25, 50, 100, 150, 200, 250, 300, 400, 500};
        float[] height = {-1, 160, 150, 130, 110, 90, 80, 70, 60, 50};
        for (int i = 0; i < aqi.length; i++) {
            assertEquals("at " + aqi[i], height[i], cell.aqiheight(aqi[i]), 0.001);
            assertEquals("at " + aqi[i], height[i], chart.aqiToHeight(aqi[i]), 0.001);
        }
    }

    @Test
    public void styleBandsBreakAt50_100_150_200And300() {
        int[] aqi = {1, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301, 600};
        String[] word = {"优", "优", "良", "良", "轻度污染", "轻度污染", "中度污染", "中度污染", "重度污染", "重度污染", "严重污染", "严重污染"};
        for (int i = 0; i < aqi.length; i++) {
            assertEquals("at " + aqi[i], word[i], cell.new Style(aqi[i]).Std);
            assertEquals("at " + aqi[i], word[i], chart.new Style(aqi[i]).Std);
            // SitCellView is compared by colour only.
            assertEquals("at " + aqi[i], cell.new Style(aqi[i]).upBcolor, station.new Style(aqi[i]).upBcolor);
        }
        // 120 falls in 轻度污染, which is orange.
        assertEquals(Color.rgb(255, 126, 0), cell.new Style(120).upBcolor);
        // A station reading of 0 gets the nosit colour instead of a band colour.
        assertEquals(context.getColor(R.color.nosit), station.new Style(0).upBcolor);
    }
}
