/*
 * Shows the highest and lowest 24-hour PSI readings in a home-screen widget and can raise a
 * notification when they change. A refresh reaches onUpdate either from the system or from the
 * UPDATE_TWENTY_FOUR_HR_PSI broadcast sent by tapping the widget. The first pass shows "--" and
 * starts a ServerManager fetch, whose callback stores the readings in static fields and calls
 * onUpdate again through _updateWidget. That second pass colours and fills the view, decides
 * whether to notify, saves the readings to the default shared preferences and clears both flags,
 * so the next refresh starts a new fetch.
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

public class TwentyFourHrPsiWidget extends AppWidgetProvider {
	public static final String UPDATE_TWENTY_FOUR_HR_PSI = "com.jalneto.cksgpsi.UPDATE_TWENTY_FOUR_HR_PSI";
	/**
	 * Static, like the readings, because each broadcast may reach a new provider object, so the
	 * state of a fetch must outlive the instance that started it; true from the start of a fetch
	 * until the pass that draws its result.
	 */
	private static boolean m_isUpdating = false;
	// Set by the fetch callback, so that only its onUpdate takes the drawing branch.
	private static boolean m_hasResult = false;
	/**
	 * Readings from the last fetch, or 0/0 when the callback got no result; read by the drawing
	 * pass and by _notify.
	 */
	private static int mLowPSI = 0;
	private static int mHighPSI = 0;
	/**
	 * Fixed notification id, so each new alert replaces the previous one from this widget instead
	 * of adding another.
	 */
	public static final int NOTIFICATION_INDEX = 2;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_UPDATE = 1;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Tapping the PSI text sends this action, which refreshes every widget instance through
		// the same path as a system update.
		if (intent.getAction().equals(UPDATE_TWENTY_FOUR_HR_PSI)) {	  
			_updateWidget(context);
		}
	}

	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A fetch is pending and its callback redraws every instance, so this call waits for it.
		if (m_isUpdating && !m_hasResult)
			return;
		// Broadcast fired when the PSI text is tapped and delivered back to onReceive above.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(UPDATE_TWENTY_FOUR_HR_PSI), 0);
		// Get the layout for the widget and attach an on-click listener
		// to the PSI text view
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_three_hr_psi);
		views.setOnClickPendingIntent(R.id.tv_three_hr_psi, pIntent);
		// First pass: no fetch is running, so start one and show a placeholder; the callback below
		// re-enters onUpdate with m_hasResult set.
		if (!m_isUpdating) {
			m_isUpdating = true;
			views.setTextViewText(R.id.tv_three_hr_psi, "--");
			final Context fContext = context;
			ServerManager serverManager = new ServerManager();
			serverManager.get24hrPSI(new ServerManager.OnPSIInfoRetrievedListener<ServerManager.Result<ArrayList<PSIChartData>>>(){

				@Override
				public void OnPSIInfoRetrieved(
						ServerManager.Result<ArrayList<PSIChartData>> result) {
					// A null result is stored as 0/0, which the save step below treats as a failed
					// fetch.
					if(result != null) {
						mHighPSI = result.GetHi();
						mLowPSI = result.GetLo();
					} else {
						mHighPSI = 0;
						mLowPSI = 0;
					}
					// Set before re-entering, so the guard at the top lets the call through and
					// the else branch draws the readings.
					m_hasResult = true;
					_updateWidget(fContext);
				}
			});
		} else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Readings saved by the previous drawing pass, read before this pass overwrites them
			// so that the change test below can compare the two.
			int lastlowpsi = pref.getInt(context.getString(R.string.pref_last_24hr_low_psi), 0);
			int lasthighpsi = pref.getInt(context.getString(R.string.pref_last_24hr_high_psi), 0);
			int color;
			// Colour and background follow the high reading in bands of 100: a high of 150 fails
			// this test and passes the next, giving the cat2 colour (default 0xffd1b11c) and the
			// merlion200 background; anything above 300 takes the last band.
			if (mHighPSI <= 100) {
				color = pref.getInt(context.getString(R.string.pref_24hr_cat1_color_key), 0xff0000ff);
				views.setTextColor(R.id.tv_three_hr_psi, color);
				views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion50);
			} else if (mHighPSI <= 200) {
				color = pref.getInt(context.getString(R.string.pref_24hr_cat2_color_key), 0xffd1b11c);
				views.setTextColor(R.id.tv_three_hr_psi, color);
				views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion200);
			} else if (mHighPSI <= 300) {
				color = pref.getInt(context.getString(R.string.pref_24hr_cat3_color_key), 0xffff8800);
				views.setTextColor(R.id.tv_three_hr_psi, color);
				views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion300);
			} else {
				color = pref.getInt(context.getString(R.string.pref_24hr_cat4_color_key), 0xffff0000);
				views.setTextColor(R.id.tv_three_hr_psi, color);
				views.setInt(R.id.tv_three_hr_psi, "setBackgroundResource", R.drawable.merlion301);
			}
			
			views.setTextViewText(R.id.tv_three_hr_psi, mHighPSI + "\n" + mLowPSI);			
			views.setTextViewText(R.id.tv_title, context.getString(R.string.twenty_four_hr_psi));
			if (pref.getBoolean(context.getString(R.string.pref_24hr_noti_enable_key), false)) {
				// Category "0" alerts on any change, and "1" to "3" only when the high exceeds
				// 100, 200 or 300; the default is "2". With last 180/150, now 210/160 and "2", the
				// values differ and 210 > 200, so _notify runs; other values never notify.
				String sCat = pref.getString(context.getString(R.string.pref_24hr_noti_cat_key), "2");
				if ((mHighPSI != lasthighpsi) || (mLowPSI != lastlowpsi)){
					if (sCat.equals("0")) {
						_notify(context, lastlowpsi, lasthighpsi);
					} else if (sCat.equals("1")) {
						if (mHighPSI > 100 )
							_notify(context, lastlowpsi, lasthighpsi);
					} else if (sCat.equals("2")) {
						if (mHighPSI > 200 )
							_notify(context, lastlowpsi, lasthighpsi);
					} else if (sCat.equals("3")) {
						if (mHighPSI > 300 )
							_notify(context, lastlowpsi, lasthighpsi);
					}
				}
			}
			SharedPreferences.Editor prefEdit = pref.edit();
			// A failed fetch (0/0) keeps the last reading, which the next one is compared against.
			if (mHighPSI != 0 || mLowPSI != 0) {
				prefEdit.putInt(context.getString(R.string.pref_last_24hr_low_psi), mLowPSI);
				prefEdit.putInt(context.getString(R.string.pref_last_24hr_high_psi), mHighPSI);
			}
			prefEdit.commit();
						
			// Clearing both flags lets the next refresh start a new fetch.
			m_isUpdating = false;
			m_hasResult = false;
		}
	
		// Tell the AppWidgetManager to perform an update on the given app widgets
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
	
	/**
	 * Collects the ids of every instance of this provider and passes them through onUpdate, so one
	 * call refreshes all of them.
	 */
	private void _updateWidget(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(
				context.getPackageName(),
				TwentyFourHrPsiWidget.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Posts the change alert; the text puts low before high, for example "24-hr PSI is now 160-210
	 * (was 150-180)".
	 */
	private void _notify(Context context, int lastlowpsi, int lasthighpsi) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Uri sound;
		// The saved ringtone is used whenever its key exists; without the key, the system's
		// default notification sound plays.
		if (pref.contains(context.getString(R.string.pref_24hr_noti_ringtone_key))) {
			sound = Uri.parse(pref.getString(context.getString(R.string.pref_24hr_noti_ringtone_key), ""));
		} else {
			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		NotificationCompat.Builder NotiBuilder  =
				new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.ic_stat_haze)
			    .setContentTitle(context.getString(R.string.app_name))
			    .setContentText("24-hr PSI is now " + mLowPSI + "-" + mHighPSI + " (was " + lastlowpsi + "-" + lasthighpsi + ")")
			    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
			    .setSound(sound);
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(
		            Context.NOTIFICATION_SERVICE);
		notificationMgr.notify(NOTIFICATION_INDEX, NotiBuilder.build());
	}
}
