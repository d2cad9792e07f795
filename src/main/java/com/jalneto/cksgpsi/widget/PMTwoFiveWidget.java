/*
 * Home-screen widget that shows the PM2.5 reading as a high and a low value, colored by band, and
 * can post a notification when the reading changes. Each refresh runs through onUpdate twice,
 * steered by the static flags. The first pass shows a placeholder and starts a fetch. The fetch
 * callback stores the values and re-enters onUpdate through _updateWidget to draw every instance,
 * compare with the reading saved in shared preferences, maybe notify, save, and clear the flags.
 * Tapping the value sends UPDATE_PM25, which onReceive turns into the same refresh.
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

import java.util.ArrayList;

public class PMTwoFiveWidget extends AppWidgetProvider {
    /**
     * Static so both passes share it: true means a fetch is pending, and the onUpdate that its
     * callback makes is the drawing pass.
     */
    private static boolean m_isUpdating = false;
    /** Set by the fetch callback, so that only its onUpdate takes the drawing branch. */
    private static boolean m_hasResult = false;
    /**
     * Latest high and low written by the fetch callback and read by the drawing pass and by
     * _notify; both are 0 after a failed fetch.
     */
    private static int mLowPSI = 0;
    private static int mHighPSI = 0;

    public static final String UPDATE_PM25 ="com.jalneto.cksgpsi.UPDATE_PM25";
    public static final int STATE_NORMAL = 0;
    public static final int STATE_UPDATE = 1;
    /**
     * Fixed notification id, so each PM2.5 notice replaces the previous one; the 3-hour widget
     * uses a different id.
     */
    public static final int NOTIFICATION_INDEX = 3;

    public void onReceive (Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate; the
        // custom action then refreshes every instance.
        if (intent.getAction().equals(UPDATE_PM25)) {
            _updateWidget(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A fetch is pending and its callback redraws every instance, so this call waits for it.
        if (m_isUpdating && !m_hasResult)
            return;
        // Set in both passes so a tap on the value can always start a refresh.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(UPDATE_PM25), 0);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_three_hr_psi);
        views.setOnClickPendingIntent(R.id.tv_three_hr_psi, pIntent);

        // Pass one: with no fetch running, mark one pending, show a placeholder and start the
        // fetch. Otherwise this is the callback's pass, and it draws.
        if (!m_isUpdating) {
            m_isUpdating = true;
            views.setTextViewText(R.id.tv_three_hr_psi, "--");

            final Context fContext = context;
            ServerManager serverManager = new ServerManager();
            serverManager.getPM25(new ServerManager.OnPSIInfoRetrievedListener<ServerManager.Result<ArrayList<PSIChartData>>>() {
                @Override
                public void OnPSIInfoRetrieved(ServerManager.Result<ArrayList<PSIChartData>> result) {
                    // A null result is shown as 0/0; the last stored values are kept for the next
                    // comparison.
                    if (result != null) {
                        mHighPSI = result.GetHi();
                        mLowPSI = result.GetLo();
                    }
                    else {
                        mHighPSI = 0;
                        mLowPSI = 0;
                    }

                    m_hasResult = true;
                    _updateWidget(fContext);
                }
            });

        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Values from the last drawing pass with a reading, used to detect a change and to fill
            // the "was" part of the notification.
            int lastlowpsi = pref.getInt(context.getString(R.string.pref_last_pm25_low_psi), 0);
            int lasthighpsi = pref.getInt(context.getString(R.string.pref_last_pm25_high_psi), 0);

            int color;
            // The band is chosen on the high value alone. For example, a high of 150 fails the
            // first test and passes the second, so it gets the cat2 color and the merlion200
            // background.
            if (mHighPSI <= 100) {
                color = pref.getInt(context.getString(R.string.pref_pm25_cat1_color_key), 0xff0000ff);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion50);
            } else if (mHighPSI <= 200) {
                color = pref.getInt(context.getString(R.string.pref_pm25_cat2_color_key), 0xffd1b11c);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion200);
            } else if (mHighPSI <= 300) {
                color = pref.getInt(context.getString(R.string.pref_pm25_cat3_color_key), 0xffff8800);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion300);
            } else {
                color = pref.getInt(context.getString(R.string.pref_pm25_cat4_color_key), 0xffff0000);
                views.setTextColor(R.id.tv_three_hr_psi, color);
                views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion301);
            }

            // High sits above low on two lines, for example 150 over 120.
            views.setTextViewText(R.id.tv_three_hr_psi, mHighPSI + "\n" + mLowPSI);
            views.setTextViewText(R.id.tv_title, context.getString(R.string.pm25));

            // notification
            if (pref.getBoolean(context.getString(R.string.pref_pm25_noti_enable_key), false)) {
                String sCat = pref.getString(context.getString(R.string.pref_pm25_noti_cat_key), "2");
                // A notice needs the reading to differ from the stored one and the high to pass
                // the chosen category: "0" is any change, "1" above 100, "2" (the default) above
                // 200, "3" above 300. For example, with stored low 120 and high 180, a new 150/220
                // under "2" gives "PM2.5 is now 150-220 (was 120-180)".
                if (mHighPSI != lasthighpsi || mLowPSI != lastlowpsi) {
                    if (sCat.equals("0"))
                        _notify(context, lastlowpsi, lasthighpsi);
                    else if (sCat.equals("1")) {
                        if (mHighPSI > 100)
                            _notify(context, lastlowpsi,lasthighpsi);
                    }
                    else if (sCat.equals("2")) {
                        if (mHighPSI > 200)
                            _notify(context, lastlowpsi,lasthighpsi);
                    }
                    else if (sCat.equals("3")) {
                        if (mHighPSI > 300)
                            _notify(context, lastlowpsi,lasthighpsi);
                    }
                }
            }

            // store into shared preference
            SharedPreferences.Editor prefEdit = pref.edit();
            // A failed fetch (0/0) keeps the last reading, which the next one is compared against.
            if (mHighPSI != 0 || mLowPSI != 0) {
                prefEdit.putInt(context.getString(R.string.pref_last_pm25_low_psi), mLowPSI);
                prefEdit.putInt(context.getString(R.string.pref_last_pm25_high_psi), mHighPSI);
            }
            prefEdit.commit();

            // end of update
            m_isUpdating = false;
            // Cleared together with m_isUpdating, so the next onUpdate or tap starts a fresh fetch
            // instead of returning early.
            m_hasResult = false;
        }
        // Runs after either pass: pass one pushes the placeholder and click handler, pass two the
        // drawn reading.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private void _updateWidget(Context context) {
        // Looks up every placed instance of this provider so that one fetch redraws them all.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), PMTwoFiveWidget.class.getName());
        int widgetIDs[] = appWidgetManager.getAppWidgetIds(thisAppWidget);

        onUpdate(context, appWidgetManager, widgetIDs);
    }

    private void _notify(Context context, int lastlowpsi, int lasthighpsi) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Uri sound = null;
        // A saved ringtone choice is used as stored; otherwise the system default notification
        // sound plays.
        if (pref.contains(context.getString(R.string.pref_pm25_noti_ringtone_key)))
            sound = Uri.parse(pref.getString(context.getString(R.string.pref_pm25_noti_ringtone_key),""));
        else
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder NotiBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_haze)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText("PM2.5 is now "+mLowPSI+"-"+mHighPSI+" (was "+lastlowpsi+"-"+lasthighpsi+")")
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                        .setSound(sound);
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.notify(NOTIFICATION_INDEX, NotiBuilder.build());
    }
}
