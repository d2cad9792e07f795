/*
 * Robolectric tests of the main screen against readings served through SiteRule. They cover each
 * tab's value, band texts, chart and error text, as well as refresh, reattaching a tab, results
 * that arrive late, and ads. Each test sets readings on site first; start() then builds the
 * activity and idles the main looper so the fetches finish. Readings changed after that appear
 * only after another fetch. tab() searches only the fragments the FragmentManager holds, so it
 * finds a page only once the pager has created it.
 */
package com.jalneto.cksgpsi;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalneto.upgrade.CKUpgrade;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static com.jalneto.cksgpsi.SiteRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final SiteRule site = new SiteRule();

    private ActivityController<MainActivity> controller;

    /**
     * Kept so that a test can later pause, resume or destroy this same activity.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        // The pager creates only the shown page and its neighbours, so at start OneHrPM25Fragment
        // does not exist yet; tests that need it call showTab with position 2 first.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private static LineData chart(Fragment tab) {
        return ((LineChart) tab.getView().findViewById(R.id.chart)).getData();
    }

    private void showTab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
    }

    @Test
    public void threeHourTabShowsTheLatestReading() {
        site.regions("24hr", "50");
        // Five readings for the tab; it is expected to show the last one, 75, with the moderate
        // texts.
        site.readings.setProperty("3hr", "40,45,52,61,75");
        MainActivity activity = start();
        ThreeHrPSIFragment tab = tab(activity, ThreeHrPSIFragment.class);

        assertEquals(activity.getString(R.string.threehrpsi), text(tab, R.id.title));
        assertEquals("75", text(tab, R.id.value));
        assertEquals(activity.getString(R.string.psi_moderate), text(tab, R.id.description));
        assertEquals(activity.getString(R.string.adv_moderate), text(tab, R.id.advisory));
        assertTrue(text(tab, R.id.lastupdated).length() > 0);
        LineData data = chart(tab);
        // The X axis keeps 24 labels even though only the 5 readings become chart entries.
        assertEquals(24, data.getXVals().size());
        assertEquals(1, data.getDataSets().size());
        assertEquals(5, data.getDataSets().get(0).getEntries().size());
    }

    @Test
    public void twentyFourHourTabShowsTheRegionsRange() {
        site.regions("24hr", "50,60");
        // Every region starts with 50,60, then east and west are overridden. The last readings are
        // north 60, south 60, east 180, west 55 and central 60, so the expected range is 55-180.
        site.readings.setProperty("24hr.east", "50,60,70,80,90,100,110,120,130,140,150,160,170,180");
        site.readings.setProperty("24hr.west", "40,45,55");
        MainActivity activity = start();
        TwentyFourHrPSIFragment tab = tab(activity, TwentyFourHrPSIFragment.class);

        // The band texts follow 180, the top of the range, which gives unhealthy.
        assertEquals("55-180", text(tab, R.id.value));
        assertEquals(activity.getString(R.string.psi_unhealthy), text(tab, R.id.description));
        assertEquals(activity.getString(R.string.adv_unhealthy), text(tab, R.id.advisory));
        String[] regions = activity.getResources().getStringArray(R.array.chart_data);
        // The data sets are expected in the order north, south, east, west, central, with labels
        // from chart_data and each region's line colour.
        int[] colors = {R.color.north_line, R.color.south_line, R.color.east_line, R.color.west_line, R.color.central_line};
        for (int i = 0; i < 5; i++) {
            LineDataSet set = chart(tab).getDataSets().get(i);
            assertEquals(regions[i], set.getLabel());
            assertEquals(activity.getResources().getColor(colors[i]), set.getColor());
        }
        assertEquals(14, chart(tab).getDataSets().get(2).getEntries().size());
    }

    @Test
    public void pm25TabShowsTheRangeWithoutBandTexts() {
        // The regions end at 41, except central, which ends at 120, so the value is expected as
        // 41-120.
        site.regions("pm25", "30,41");
        site.readings.setProperty("pm25.central", "30,120");
        MainActivity activity = start();
        showTab(activity, 2);
        OneHrPM25Fragment tab = tab(activity, OneHrPM25Fragment.class);

        // The PM2.5 tab shows the range but leaves the description and advisory empty.
        assertEquals("41-120", text(tab, R.id.value));
        assertEquals("", text(tab, R.id.description));
        assertEquals("", text(tab, R.id.advisory));
        assertEquals(5, chart(tab).getDataSets().size());
    }

    @Test
    public void failedFetchShowsNoValue() {
        site.regions("24hr", "50,60");                  // no 3-hour table on the page
        MainActivity activity = start();
        String error = activity.getString(R.string.error_retrieve_psi);
        ThreeHrPSIFragment threeHr = tab(activity, ThreeHrPSIFragment.class);
        // With no 3-hour readings, the tab shows an empty value and the retrieval error text
        // instead of a number.
        assertEquals("", text(threeHr, R.id.value));
        assertEquals(error, text(threeHr, R.id.description));

        site.down();                               // the site is down
        TwentyFourHrPSIFragment twentyFourHr = tab(activity, TwentyFourHrPSIFragment.class);
        // A null listener is passed, so Update must cope without one; the fetch then fails to
        // connect.
        twentyFourHr.Update(null);
        idle();
        assertEquals("", text(twentyFourHr, R.id.value));
        assertEquals(error, text(twentyFourHr, R.id.description));
    }

    @Test
    public void refreshFetchesTheShownTabAgain() {
        site.regions("24hr", "50");
        site.readings.setProperty("3hr", "40");
        MainActivity activity = start();
        // The readings are changed after start, so only the refresh below can bring 210 in.
        site.readings.setProperty("3hr", "40,210");

        RoboMenuItem refresh = new RoboMenuItem(R.id.menu_refresh);
        activity.onOptionsItemSelected(refresh);
        // The progress bar is in place right after the tap, and it is cleared once idle has
        // finished the fetch.
        assertTrue(refresh.getActionView() != null);
        idle();
        assertEquals("210", text(tab(activity, ThreeHrPSIFragment.class), R.id.value));
        assertNull(refresh.getActionView());
    }

    @Test
    public void reattachedTabShowsItsSavedValuesWithoutFetching() {
        site.regions("24hr", "50");
        site.readings.setProperty("3hr", "40");
        MainActivity activity = start();
        showTab(activity, 2);                           // the 3-hour tab's view is destroyed
        site.readings.setProperty("3hr", "40,99");
        showTab(activity, 0);
        // The site now serves 40,99, yet 40 is expected, so a reattached tab must restore its
        // saved value rather than fetch again.
        assertEquals("40", text(tab(activity, ThreeHrPSIFragment.class), R.id.value));
    }

    @Test
    public void resultsArrivingAfterTheScreenIsGoneAreDropped() {
        site.regions("24hr", "50");
        site.regions("pm25", "30");
        site.readings.setProperty("3hr", "40");
        MainActivity activity = start();
        PSIFragment threeHr = tab(activity, ThreeHrPSIFragment.class);
        showTab(activity, 2);                           // the 3-hour tab is detached
        for (PSIFragment tab : Arrays.asList(threeHr, tab(activity, TwentyFourHrPSIFragment.class),
                tab(activity, OneHrPM25Fragment.class)))
            tab.Update(null);
        // The activity is destroyed before idle, so all three fetches finish after the screen is
        // gone. The test has no asserts and passes as long as nothing throws.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void adsShowUntilUpgradedAndSettingsOpens() {
        MainActivity activity = start();
        View ad = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Gives the device an id before registering the feature, as CKUpgradeTest does.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7be1d04a55");
        CKUpgrade.RegisterFeature(activity, CKUpgrade.FEATURE1);
        // Pausing and resuming runs onResume again, where CKAds.removeAds is called; after that
        // the ad is expected to be GONE.
        controller.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
