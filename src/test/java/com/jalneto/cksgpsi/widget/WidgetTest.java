/*
 * Robolectric tests of the three home screen widgets against readings served through SiteRule.
 * createWidget draws the initial layout, and idle lets the fetch finish and update it. Later
 * updates come from an UPDATE broadcast or from a tap on the value. value(), title() and
 * backgroundOf() read the view that Robolectric keeps for each widget id. Notifications are read
 * from the shadow NotificationManager under each widget's NOTIFICATION_INDEX.
 */
package com.jalneto.cksgpsi.widget;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalneto.cksgpsi.R;
import com.jalneto.cksgpsi.SiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.jalneto.cksgpsi.SiteRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public final SiteRule site = new SiteRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    private TextView value(int widgetId) {
        // Every widget here is created with the widget_three_hr_psi layout, so the value is always
        // found in tv_three_hr_psi.
        return (TextView) widgets.getViewFor(widgetId).findViewById(R.id.tv_three_hr_psi);
    }

    private String title(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tv_title)).getText().toString();
    }

    private int backgroundOf(int widgetId) {
        // Returns the drawable resource the background was made from, so tests can compare it
        // against R.drawable ids.
        return shadowOf(value(widgetId).getBackground()).getCreatedFromResId();
    }

    /**
     * Turns notifications on for one widget and sets the category string it is compared with.
     * Below, "1" stops 40 from notifying but lets 130 through, while "0" lets 320 through.
     */
    private void preferences(int enableKey, int categoryKey, String category) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(enableKey), true)
                .putString(context.getString(categoryKey), category).commit();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void threeHourWidgetShowsItsValueInTheBandsColour() {
        site.regions("24hr", "50");
        site.readings.setProperty("3hr", "60,75");
        int id = widgets.createWidget(ThreeHrPsiWidget.class, R.layout.widget_three_hr_psi);
        // Before idle the fetch has not finished, so the layout still shows its "--" placeholder.
        assertEquals("--", value(id).getText().toString());
        idle();
        assertEquals("75", value(id).getText().toString());
        // With readings 60,75 the widget shows the last one, 75, and takes its text colour and
        // merlion100 background from that reading's band.
        assertEquals(0xff669900, value(id).getCurrentTextColor());
        assertEquals(R.drawable.merlion100, backgroundOf(id));
        assertEquals(context.getString(R.string.three_hr_psi), title(id));
    }

    @Test
    public void twentyFourHourWidgetUsesTheColourPreference() {
        site.regions("24hr", "80");
        site.readings.setProperty("24hr.south", "80,250");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_24hr_cat3_color_key), 0xff123456).commit();
        int id = widgets.createWidget(TwentyFourHrPsiWidget.class, R.layout.widget_three_hr_psi);
        idle();
        // South ends at 250 and the other regions at 80, so the widget shows high over low as
        // "250\n80". The stored cat3 colour replaces the default colour for 250.
        assertEquals("250\n80", value(id).getText().toString());
        assertEquals(0xff123456, value(id).getCurrentTextColor());
        assertEquals(R.drawable.merlion300, backgroundOf(id));
    }

    @Test
    public void pm25WidgetNotifiesWhenTheValuePassesTheCategory() {
        preferences(R.string.pref_pm25_noti_enable_key, R.string.pref_pm25_noti_cat_key, "1");
        site.regions("pm25", "40");
        int id = widgets.createWidget(PMTwoFiveWidget.class, R.layout.widget_three_hr_psi);
        idle();
        assertEquals("40\n40", value(id).getText().toString());
        assertEquals(0, notifications.size());          // changed, but not above 100

        // West rises to 130 while the other regions stay at 40, so the range becomes 40-130. The
        // notification shows both the new range and the previous one.
        site.readings.setProperty("pm25.west", "40,130");
        context.sendBroadcast(new Intent(PMTwoFiveWidget.UPDATE_PM25));
        idle();
        assertEquals("130\n40", value(id).getText().toString());
        assertEquals(R.drawable.merlion200, backgroundOf(id));
        Notification notification = notifications.getNotification(PMTwoFiveWidget.NOTIFICATION_INDEX);
        assertEquals("PM2.5 is now 40-130 (was 40-40)", text(notification));
        // The new high is stored, and the third update below, with the same readings, is expected
        // to post nothing.
        assertEquals(130, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.pref_last_pm25_high_psi), 0));

        // Cleared so that the check below sees only what the unchanged update posts.
        notificationManager.cancelAll();
        context.sendBroadcast(new Intent(PMTwoFiveWidget.UPDATE_PM25));
        idle();
        assertNull(notifications.getNotification(PMTwoFiveWidget.NOTIFICATION_INDEX));   // unchanged
    }

    @Test
    public void tapFetchesAnewAndFailedFetchShowsZero() {
        // With category "0", a reading of 320 notifies. "was 0" in the message is the previous
        // value, since no fetch had run before.
        preferences(R.string.pref_3hr_noti_enable_key, R.string.pref_3hr_noti_cat_key, "0");
        site.regions("24hr", "50");
        site.readings.setProperty("3hr", "320");
        int id = widgets.createWidget(ThreeHrPsiWidget.class, R.layout.widget_three_hr_psi);
        idle();
        assertEquals("320", value(id).getText().toString());
        assertEquals(R.drawable.merlion301, backgroundOf(id));
        assertEquals("3-hr PSI is now 320 (was 0)",
                text(notifications.getNotification(ThreeHrPsiWidget.NOTIFICATION_INDEX)));

        site.down();
        // A tap starts a new fetch. With the site down, the widget is expected to show 0 with the
        // merlion50 background and to notify the drop from 320.
        value(id).performClick();
        idle();
        assertEquals("0", value(id).getText().toString());
        assertEquals(R.drawable.merlion50, backgroundOf(id));
        assertEquals("3-hr PSI is now 0 (was 320)",
                text(notifications.getNotification(ThreeHrPsiWidget.NOTIFICATION_INDEX)));
    }
}
