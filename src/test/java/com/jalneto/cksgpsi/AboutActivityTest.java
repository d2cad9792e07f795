/*
 * Robolectric tests of the about screen. They check the version text, one list row per entry of
 * the version_list array, and a paragraph that holds links. They also check that each menu link
 * item starts a VIEW intent and that the up item finishes the activity.
 */
package com.jalneto.cksgpsi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndOneRowPerChange() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.1", ((TextView) activity.findViewById(R.id.about_tv_version)).getText().toString());

        RecyclerView changes = (RecyclerView) activity.findViewById(R.id.about_recyclerview);
        // Measuring and laying out with a 480x800 size makes the RecyclerView create its rows;
        // without this it has no children to count. The count check also needs every row to fit in
        // that height.
        changes.measure(0, 0);
        changes.layout(0, 0, 480, 800);
        String[] versions = activity.getResources().getStringArray(R.array.version_list);
        assertEquals(versions.length, changes.getChildCount());
        View last = changes.getChildAt(versions.length - 1);
        assertEquals(versions[versions.length - 1], ((TextView) last.findViewById(R.id.change_tv_version)).getText().toString());

        TextView other = (TextView) activity.findViewById(R.id.about_other_info_content);
        assertTrue(other.getUrls().length > 0);
    }

    @Test
    public void menuItemsOpenTheirLinksAndUpGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each pair holds a menu item id and the string that its intent's data must start with.
        int[][] items = {
                {R.id.menu_about_rate, R.string.about_rate}, {R.id.menu_about_gplus, R.string.about_gplus},
                {R.id.menu_about_facebook, R.string.about_facebook}, {R.id.menu_about_market, R.string.about_market}};
        for (int[] item : items) {
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(item[0])));
            // getNextStartedActivity takes the intent off the queue, so each loop pass reads the
            // intent its own click started.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith(activity.getString(item[1])));
        }
        // The rate item is clicked again because the loop has already taken its intent; this click
        // pins the exact data string.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about_rate));
        assertEquals("market://details?id=com.jalneto.cksgpsi", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home (up) item is expected to finish the activity rather than start another one.
        assertTrue(activity.isFinishing());
    }
}
