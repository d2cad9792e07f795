/*
 * Robolectric tests of the settings screen. They cover the summaries for the chosen category and
 * ringtone, the widget update broadcasts after a preference change, and colour preferences that
 * stay locked until CKUpgrade registers FEATURE1. They also cover the unpaid billing flow and the
 * about entry.
 */
package com.jalneto.cksgpsi;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.jalneto.upgrade.CKUpgrade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.jalneto.cksgpsi.SiteRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final SiteRule site = new SiteRule();

    /**
     * Thirteen colour keys: five for 3-hour, four for 24-hour and four for PM2.5 categories. Each
     * must be disabled before the upgrade and enabled after it.
     */
    private final int[] colorKeys = {
            R.string.pref_3hr_cat1_color_key, R.string.pref_3hr_cat2_color_key, R.string.pref_3hr_cat3_color_key,
            R.string.pref_3hr_cat4_color_key, R.string.pref_3hr_cat5_color_key,
            R.string.pref_24hr_cat1_color_key, R.string.pref_24hr_cat2_color_key, R.string.pref_24hr_cat3_color_key,
            R.string.pref_24hr_cat4_color_key,
            R.string.pref_pm25_cat1_color_key, R.string.pref_pm25_cat2_color_key, R.string.pref_pm25_cat3_color_key,
            R.string.pref_pm25_cat4_color_key};

    private static Preference pref(SettingsActivity activity, int key) {
        return activity.findPreference(activity.getString(key));
    }

    private static void click(SettingsActivity activity, int key) {
        Preference preference = pref(activity, key);
        // Calls the click listener directly, so a preference without one fails with a
        // NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void chosenCategoryAndRingtoneShowInTheSummaries() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing stored yet, both categories are expected to read Above 100.
        assertEquals("Above 100", pref(activity, R.string.pref_3hr_noti_cat_key).getSummary());
        assertEquals("Above 100", pref(activity, R.string.pref_pm25_noti_cat_key).getSummary());

        // the device holds this sound; the host here has none until told
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Registering media info for this URI lets the ringtone lookup find the sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_24hr_noti_cat_key), "3")
                .putString(activity.getString(R.string.pref_3hr_noti_ringtone_key), sound.toString())
                .commit();
        // The summaries are read from the same activity right after commit, so the screen must
        // refresh them when the stored values change. Category "3" is expected to read Above 300.
        assertEquals("Above 300", pref(activity, R.string.pref_24hr_noti_cat_key).getSummary());
        assertEquals("7", pref(activity, R.string.pref_3hr_noti_ringtone_key).getSummary());
        idle();
    }

    @Test
    public void changeBroadcastsAnUpdateToEachWidget() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_pm25_noti_enable_key), true).commit();
        List<String> actions = new ArrayList<>();
        // The broadcasts are collected before idle, so all three come straight from the preference
        // change, one per widget update action.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents())
            actions.add(intent.getAction());
        idle();
        assertEquals(3, actions.size());
        assertTrue(actions.contains("com.jalneto.cksgpsi.UPDATE_THREE_HR_PSI"));
        assertTrue(actions.contains("com.jalneto.cksgpsi.UPDATE_TWENTY_FOUR_HR_PSI"));
        assertTrue(actions.contains("com.jalneto.cksgpsi.UPDATE_PM25"));
    }

    @Test
    public void colourPreferencesOpenOnlyOnceUpgraded() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int key : colorKeys)
            assertFalse(pref(activity, key).isEnabled());

        // A fresh activity is built after registering, because the enabled state is expected to be
        // set when the screen is created.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7be1d04a55");
        CKUpgrade.RegisterFeature(activity, CKUpgrade.FEATURE1);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int key : colorKeys)
            assertTrue(pref(activity, key).isEnabled());
    }

    @Test
    public void upgradeRunsTheBillingFlowUnpaid() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Billing setup is expected to have logged its success under the Debug tag while the
        // activity was being set up.
        assertTrue(ShadowLog.getLogsForTag("Debug").toString().contains("In-app Billing setup successful"));
        // Clicking the advanced entry starts a purchase that fails here, so FEATURE1 stays
        // unregistered and the colour preferences stay disabled.
        click(activity, R.string.pref_others_advanced_key);
        assertTrue(ShadowLog.getLogsForTag("Debug").toString().contains("Error purchasing"));
        assertFalse(CKUpgrade.CheckFeature(activity, CKUpgrade.FEATURE1));
        assertFalse(pref(activity, R.string.pref_3hr_cat1_color_key).isEnabled());
    }

    @Test
    public void aboutEntryOpensTheAboutScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity, R.string.pref_about_key);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    }
}
