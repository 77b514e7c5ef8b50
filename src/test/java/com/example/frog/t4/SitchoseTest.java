/*
 * Reaches Sitchose as a user does, through the moresit button in the main list's footer, and
 * pauses and stops MainActivity meanwhile so it can be restarted later. The tests choose an area
 * from the expandable city list and see it join the main list, jump to a province with SideBar,
 * and filter the cities with ClearEditText. They also check how Sort maps list positions to
 * SideBar's province indices.
 */
package com.example.frog.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import aqiserver.AqiServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SitchoseTest {
    private AqiServer server;
    private ActivityController<MainActivity> main;
    private Sitchose chose;
    private ExpandableListView cities;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.serve();
        main = AppHarness.start();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity list = main.get();
        // The footer is the list's last child.
        list.mainlist.getChildAt(list.mainlist.getChildCount() - 1).findViewById(R.id.moresit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Sitchose.class.getName(), intent.getComponent().getClassName());
        // Stopping MainActivity here lets the later restart reload the areas, as returning from
        // the chooser would.
        main.pause().stop();
        chose = Robolectric.buildActivity(Sitchose.class, intent).setup().get();
        cities = chose.findViewById(R.id.lvcountry);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String city(int group) {
        return (String) cities.getExpandableListAdapter().getGroup(group);
    }

    @Test
    public void choosingAnAreaAddsItToTheMainList() {
        // Eight cities, one group each.
        assertEquals(8, cities.getExpandableListAdapter().getGroupCount());
        View first = cities.getChildAt(0);
        assertEquals("直辖市", ((TextView) first.findViewById(R.id.proid)).getText());
        assertEquals("北京", ((TextView) first.findViewById(R.id.cityid)).getText());
        assertEquals(View.GONE, cities.getChildAt(1).findViewById(R.id.proid).getVisibility());

        cities.expandGroup(3);
        shadowOf(Looper.getMainLooper()).idle();
        // With group 3 expanded, rows 0 to 3 are groups and rows 4 onward are its areas, so row 5
        // is its second area.
        TextView area = cities.getChildAt(5).findViewById(R.id.sitid);
        assertEquals(" 天河区", area.getText());
        // Choosing an area finishes the chooser.
        area.performClick();
        assertTrue(chose.isFinishing());

        // Restarting MainActivity picks up the new area: three cells and, with the footer, four
        // rows.
        main.restart().start().resume();
        List<MainActivity.Celldata> cells = main.get().celldatalist;
        assertEquals(3, cells.size());
        assertEquals("广州天河区", cells.get(2).city + cells.get(2).area);
        assertEquals(4, main.get().mainlist.getAdapter().getCount());
    }

    @Test
    public void sideBarJumpsToAProvincesFirstCity() {
        SideBar bar = chose.findViewById(R.id.sidrbar);
        TextView dialog = chose.findViewById(R.id.dialog);
        // Expanding every group makes the list long enough to scroll.
        for (int group = 0; group < 8; group++) {
            cities.expandGroup(group);
        }
        // 28 equal rows; a y of 14.5 rows is row 14, 江苏.
        float row = bar.getHeight() / 28f;
        AppHarness.touch(bar, MotionEvent.ACTION_DOWN, 10, row * 14.5f);
        assertEquals("江苏", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        long first = cities.getExpandableListPosition(cities.getFirstVisiblePosition());
        // The list has scrolled so that the first visible group is 南京, the first city of 江苏.
        assertEquals("南京", city(ExpandableListView.getPackedPositionGroup(first)));

        AppHarness.touch(bar, MotionEvent.ACTION_UP, 10, row * 14.5f);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    @Test
    public void filterNarrowsTheCitiesAndItsClearIconEmptiesIt() {
        ClearEditText filter = chose.findViewById(R.id.filter_edit);
        // Three of the eight city names contain 州.
        filter.setText("州");
        assertEquals(3, cities.getExpandableListAdapter().getGroupCount());
        assertEquals("广州 苏州 杭州", city(0) + " " + city(1) + " " + city(2));

        // Halfway across the right padding, which holds the clear icon.
        float right = filter.getWidth() - filter.getTotalPaddingRight() / 2f;
        AppHarness.touch(filter, MotionEvent.ACTION_DOWN, right, filter.getHeight() / 2f);
        AppHarness.touch(filter, MotionEvent.ACTION_UP, right, filter.getHeight() / 2f);
        assertEquals("", filter.getText().toString());
        assertEquals(8, cities.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void sectionsAreProvincesInTheChooserOrder() {
        // Sections are SideBar's indices: 4 is 广东, first found at position 3, and 14 is 江苏, at
        // position 5. Index 1, 安徽, has no city and gives -1.
        Sitchose.Sort sort = chose.new Sort(chose, chose.precity());
        assertEquals(0, sort.getPositionForSection(0));
        assertEquals(3, sort.getPositionForSection(4));
        assertEquals(5, sort.getPositionForSection(14));
        assertEquals(-1, sort.getPositionForSection(1));
        assertEquals(4, sort.getSectionForPosition(4));
        // Position 7, the last city, falls in section 27, 浙江.
        assertEquals(27, sort.getSectionForPosition(7));
        // A name that matches no city yields an empty list.
        assertEquals(0, chose.changecity("无此城").size());
    }
}
