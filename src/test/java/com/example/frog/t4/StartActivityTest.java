/*
 * Checks StartActivity's first run in two settings. With no server to reach, it still fills
 * frog.db and the preferences, keeps newuser and opens MainActivity. Against AqiServer, it
 * registers a user id, registers again for a newuser, and later sends a registered user straight
 * on. count opens the app's database and returns a table's row count.
 */
package com.example.frog.t4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import aqiserver.AqiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    static int count(String table) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("frog.db", 0, null);
        // The table name is joined into the SQL text, and callers pass only fixed names.
        try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        } finally {
            // The database closes even when the query throws.
            db.close();
        }
    }

    @Test
    public void firstStartLoadsAssetsAndOpensMainList() throws Exception {
        // Both activities point at a local port with no AqiServer on it, so start-up gets no
        // server data.
        StartActivity.URL = "http://127.0.0.1:9/index.php";
        MainActivity.URL = StartActivity.URL;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("初始化....", ShadowToast.getTextOfLatestToast());
        Intent[] next = new Intent[1];
        AppHarness.waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // These counts and preference values arrive without any server data.
        assertEquals(19, count("City"));
        assertEquals(8, count("Pro"));
        assertEquals(2, count("Carea"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("newuser", app.getSharedPreferences("User", 0).getString("user_id", null));
        assertEquals("东四", app.getSharedPreferences("Sits", 0).getString("北京全市平均_1", null));
        assertEquals(3, app.getSharedPreferences("Sitscot", 0).getInt("上海全市平均", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Two areas plus the footer row.
        assertEquals(3, main.mainlist.getAdapter().getCount());
        assertEquals("上海", main.celldatalist.get(1).city);
    }

    @Test
    public void firstStartRegistersAndANewuserStartRegistersAgain() throws Exception {
        AqiServer server = AppHarness.serve();
        AppHarness.start();
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
        String id = user.getString("user_id", null);
        assertEquals("10001", id);

        // A start that could not reach the server kept newuser; the next start registers again.
        user.edit().putString("user_id", "newuser").commit();
        AppHarness.start();
        assertEquals(id, user.getString("user_id", null));
        // Registering again still leaves two areas.
        assertEquals(2, count("Carea"));

        // A registered start goes straight to the main list.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No wait is needed here, because the next activity is started during setup.
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
