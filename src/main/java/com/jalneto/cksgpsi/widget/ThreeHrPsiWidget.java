/*
 * Home-screen widget that shows the 3-hour PSI as one number, colored by band, and can post a
 * notification when it changes. A refresh runs through onUpdate twice. With no fetch pending, it
 * shows a placeholder and starts one. The fetch callback stores the value, marks a result and
 * re-enters onUpdate for all instances through _updateWidget. That drawing pass reads the last
 * value from shared preferences, may call _notify, saves the new value and clears the static
 * flags. A tap sends UPDATE_THREE_HR_PSI, which onReceive turns into the same refresh.
 */
package com.jalneto.cksgpsi.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jalneto.cksgpsi.PSIChartData;
import com.jalneto.cksgpsi.R;
import com.jalneto.cksgpsi.ServerManager;

public class ThreeHrPsiWidget extends AppWidgetProvider {
    /**
     * Static so both passes see it: true means a fetch is pending, and the onUpdate that its
     * callback makes draws the stored value.
     */
    private static boolean m_isUpdating = false;
    /** Set by the fetch callback, so that only its onUpdate takes the drawing branch. */
    private static boolean m_hasResult = false;
    /**
     * Latest value written by the fetch callback, the upper bound of the result, and read by the
     * drawing pass and _notify.
     */
    private static int mPSI = 0;

    public static final String UPDATE_THREE_HR_PSI ="com.jalneto.cksgpsi.UPDATE_THREE_HR_PSI";
    public static final int STATE_NORMAL = 0;
    public static final int STATE_UPDATE = 1;
    /**
     * Fixed notification id, so each 3-hour notice replaces the last one without touching the
     * PM2.5 widget's notices.
     */
    public static final int NOTIFICATION_INDEX = 1;

    public void onReceive (Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent.getAction().equals(UPDATE_THREE_HR_PSI)) {
            _updateWidget(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A fetch is pending and its callback redraws every instance, so this call waits for it.
        if (m_isUpdating && !m_hasResult)
            return;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(UPDATE_THREE_HR_PSI), 0);

        // Uses the same layout and view ids as the PM2.5 widget; the title view is set only in the
        // drawing pass.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_three_hr_psi);
        views.setOnClickPendingIntent(R.id.tv_three_hr_psi, pIntent);

        // Pass one starts a fetch and marks it pending; the callback's own onUpdate finds the flag
        // set with a result and takes the drawing branch.
        if (!m_isUpdating) {
            m_isUpdating = true;
            views.setTextViewText(R.id.tv_three_hr_psi, "--");

            final Context fContext = context;
            ServerManager serverManager = new ServerManager();
            serverManager.get3hrPSI(new ServerManager.OnPSIInfoRetrievedListener<ServerManager.Result<PSIChartData>>() {
                @Override
                public void OnPSIInfoRetrieved(ServerManager.Result<PSIChartData> result) {
                    // Only the high bound is shown; a null result shows 0 and keeps the stored value.
                    if (result != null)
                        mPSI = result.GetHi();
                    else
                        mPSI = 0;

                    m_hasResult = true;
                    _updateWidget(fContext);
                }
            });

        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Last saved reading, which is 0 until a non-zero value has been stored.
            int lastpsi = pref.getInt(context.getString(R.string.pref_last_3hr_psi), 0);

            int color;
            // Five bands split at 50, 100, 200 and 300. For example, 75 gets the cat2 color with
            // the merlion100 background, and 301 falls through to cat5.
            if (mPSI <= 50) {
                color = pref.getInt(context.getString(R.string.pref_3hr_cat1_color_key), 0xff0000ff);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion50);
            } else if (mPSI <= 100) {
                color = pref.getInt(context.getString(R.string.pref_3hr_cat2_color_key), 0xff669900);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion100);
            } else if (mPSI <= 200) {
                color = pref.getInt(context.getString(R.string.pref_3hr_cat3_color_key), 0xffd1b11c);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion200);
            } else if (mPSI <= 300) {
                color = pref.getInt(context.getString(R.string.pref_3hr_cat4_color_key), 0xffff8800);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion300);
            } else {
                color = pref.getInt(context.getString(R.string.pref_3hr_cat5_color_key), 0xffff0000);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion301);
            }

            views.setTextViewText(R.id.tv_three_hr_psi, "" + mPSI);
            views.setTextViewText(R.id.tv_title, context.getString(R.string.three_hr_psi));

            // notification
            if (pref.getBoolean(context.getString(R.string.pref_3hr_noti_enable_key), false)) {
                String sCat = pref.getString(context.getString(R.string.pref_3hr_noti_cat_key), "2");
                // Compared against the last stored reading, so the same reading does not notify
                // twice.
                if (mPSI != lastpsi) {
                    // Categories "0" to "4" notify on any change, or above 50, 100, 200 or 300;
                    // the default "2" needs a value above 100. With 80 stored and 120 now, "2"
                    // gives "3-hr PSI is now 120 (was 80)".
                    if (sCat.equals("0"))
                        _notify(context, lastpsi);
                    else if (sCat.equals("1")) {
                        if (mPSI > 50)
                            _notify(context, lastpsi);
                    }
                    else if (sCat.equals("2")) {
                        if (mPSI > 100)
                            _notify(context, lastpsi);
                    }
                    else if (sCat.equals("3")) {
                        if (mPSI > 200)
                            _notify(context, lastpsi);
                    }
                    else if (sCat.equals("4")) {
                        if (mPSI > 300)
                            _notify(context, lastpsi);
                    }
                }
            }

            // store into shared preference
            SharedPreferences.Editor prefEdit = pref.edit();
            // A failed fetch (0) keeps the last reading, which the next one is compared against.
            if (mPSI != 0)
                prefEdit.putInt(context.getString(R.string.pref_last_3hr_psi), mPSI);
            prefEdit.commit();

            // end of update
            m_isUpdating = false;
            // Cleared together with m_isUpdating, so any onUpdate between the start of a fetch and
            // its result returns early, and the next one starts afresh.
            m_hasResult = false;
        }
        // Pass one pushes the placeholder and tap handler; pass two pushes the drawn value.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Both onReceive and the fetch callback come through here, so the flag checks in onUpdate
     * decide which pass runs.
     */
    private void _updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), ThreeHrPsiWidget.class.getName());
        // Every placed instance is redrawn from one fetch.
        int widgetIDs[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

        onUpdate(context, appWidgetManager, widgetIDs);
    }

    private void _notify(Context context, int lastpsi) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Uri sound = null;
        // A saved ringtone choice is used as stored; otherwise the system default notification
        // sound plays.
        if (pref.contains(context.getString(R.string.pref_3hr_noti_ringtone_key)))
            sound = Uri.parse(pref.getString(context.getString(R.string.pref_3hr_noti_ringtone_key),""));
        else
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder NotiBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_haze)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText("3-hr PSI is now "+mPSI+" (was "+lastpsi+")")
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                        .setSound(sound);
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.notify(NOTIFICATION_INDEX, NotiBuilder.build());
    }
}
