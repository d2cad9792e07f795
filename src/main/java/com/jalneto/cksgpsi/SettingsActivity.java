/*
 * Shows the app's preference screen, keeps its list and ringtone summaries in step with the stored
 * values, and enables the chart colour preferences only after an in-app upgrade. onCreate loads
 * the preferences, registers for changes, starts billing setup and wires the upgrade and purchase
 * callbacks; onDestroy undoes the registration and disposes of the billing helper. Any stored
 * change refreshes the summaries through _updateUI and asks the three home-screen widgets to
 * redraw through _notifyWidget. The upgrade path runs billing setup, then an inventory query when
 * the user clicks, then either a purchase flow or direct registration of the feature.
 */
package com.jalneto.cksgpsi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Toast;

import com.jalneto.cksgpsi.widget.PMTwoFiveWidget;
import com.jalneto.cksgpsi.widget.ThreeHrPsiWidget;
import com.jalneto.cksgpsi.widget.TwentyFourHrPsiWidget;
import com.jalneto.common.Debug;
import com.jalneto.upgrade.CKUpgrade;
import com.jalneto.upgrade.IabHelper;
import com.jalneto.upgrade.IabResult;
import com.jalneto.upgrade.Inventory;
import com.jalneto.upgrade.Purchase;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String APP_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private static final String SKU_UPGRADE = "premiumupgrade";

    /**
     * Created in onCreate, then disposed of and set to null in onDestroy.
     */
    private IabHelper mHelper;
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    /**
     * Becomes true only in the setup callback on success; until then a click on the upgrade
     * preference just logs.
     */
    private boolean mIsIabSetup = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_preference);
		
		// Registered here and unregistered in onDestroy, so summaries and widgets follow every
		// stored change while this screen exists.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        mIsIabSetup = false;

        mHelper = new IabHelper(getBaseContext(), APP_KEY);
        if (mHelper != null) {
            // Setup finishes asynchronously, so the screen can be shown and clicked before
            // mIsIabSetup turns true.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Debug.print("Problem setting up In-app Billing: " + result);
                    } else {
                        Debug.print("In-app Billing setup successful");
                        mIsIabSetup = true;
                    }
                }
            });
        }

        // On a successful query, a missing upgrade purchase starts the purchase flow with request
        // code 8888, whose outcome returns through onActivityResult to mPurchaseFinishedListener.
        // An existing purchase instead registers feature1, enables the colour preferences and
        // shows a toast. The purchase listener field is read only when this callback runs after a
        // click, by which time it has been assigned below.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Debug.print("Query inventory finished.");
                if (result.isFailure()) {
                    Debug.print("Failed to query inventory: " + result);
                } else {
                    Debug.print("Query inventory was successful.");

                    if (!inventory.hasPurchase(SKU_UPGRADE)) {
                        Debug.print("NOT UPGRADED, allow user to buy");
                        mHelper.launchPurchaseFlow(SettingsActivity.this, SKU_UPGRADE, 8888, mPurchaseFinishedListener, "");
                    }
                    else
                    {
                        Debug.print("UPGRADED");
                        CKUpgrade.RegisterFeature(getBaseContext(), "feature1");
                        _updateUI();
                        Toast.makeText(getBaseContext(), getString(R.string.err_upgraded), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // A failed purchase only logs. A purchase of the upgrade SKU registers feature1 and
        // refreshes the UI, so the colour preferences become enabled at once.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                if (result.isFailure()) {
                    Debug.print("Error purchasing: " + result);
                    return;
                }
                if (purchase.getSku().equals(SKU_UPGRADE)) {
                    Debug.print("Purchased!");
                    CKUpgrade.RegisterFeature(getBaseContext(), "feature1");
                    _updateUI();
                }
            }
        };

        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                if (result.isSuccess()) {
                    Debug.print("Consume success");
                }
                else {
                    Debug.print("Consume fail");
                }
            }
        };

        Preference Pref_Upgrade = (Preference)findPreference(getString(R.string.pref_others_advanced_key));
        // Clicking the upgrade preference is the only place that starts the inventory query, and
        // so the only route to a purchase; returning true marks the click as handled.
        Pref_Upgrade.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                if (mIsIabSetup) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
                else
                {
                    Debug.print("Iab is not setup yet");
                }
                return true;
            }
        });

		// Fills the summaries once at start; later changes refresh them through
		// onSharedPreferenceChanged.
		_updateUI();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Gives the billing helper first refusal, so the result of the purchase flow it launched
     * reaches its listener; only results it does not handle go to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	// refresh summaries and widgets when a preference changes
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Runs for any key, even ones that feed no summary, so every change rebuilds all summaries
		// and broadcasts to all three widgets.
		_updateUI();
        _notifyWidget();
	}
	
	/**
	 * Rebuilds every summary from the default SharedPreferences and enables the colour preferences
	 * only when feature1 is registered. It runs from onCreate, the billing callbacks and every
	 * preference change, and it re-attaches the About click listener each time.
	 */
	private void _updateUI()
	{
		// check 3hr notification category preference
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String[] sNotiCats = getResources().getStringArray(R.array.threehr_noti_cat);
		Preference pref_Noti_cat = findPreference(getString(R.string.pref_3hr_noti_cat_key));
		// Stored values are array indexes kept as strings, so the default "2" shows the third
		// entry of threehr_noti_cat. A non-numeric value throws NumberFormatException, and an
		// index past the array's end throws ArrayIndexOutOfBoundsException.
		String sNotiCat = pref.getString(getString(R.string.pref_3hr_noti_cat_key), "2");
		pref_Noti_cat.setSummary(sNotiCats[Integer.valueOf(sNotiCat)]);
		
		// check 3hr notification ringtone preference
		Preference pref_Noti_ringtone = findPreference(getString(R.string.pref_3hr_noti_ringtone_key));
		String sUri = pref.getString(getString(R.string.pref_3hr_noti_ringtone_key), "");
		// An empty stored URI, or one RingtoneManager cannot resolve to a Ringtone, leaves the
		// summary blank; otherwise the summary shows the ringtone's title.
		if (!sUri.equals(""))
		{
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(sUri));
			if (ringtone != null)
				pref_Noti_ringtone.setSummary(ringtone.getTitle(this));
			else
				pref_Noti_ringtone.setSummary("");
		}
		else
		{
			pref_Noti_ringtone.setSummary("");
		}
		
		
		
		// check 24hr noti cat preference
		String[] s24NotiCats = getResources().getStringArray(R.array.twentyfour_hr_noti_cat);
		Preference pref_24Noti_cat = findPreference(getString(R.string.pref_24hr_noti_cat_key));
		// Defaults to "1", which selects the second entry of twentyfour_hr_noti_cat.
		String s24NotiCat = pref.getString(getString(R.string.pref_24hr_noti_cat_key), "1");
		pref_24Noti_cat.setSummary(s24NotiCats[Integer.valueOf(s24NotiCat)]);
		// check 24hr noti ringtone preference
		Preference pref_24Noti_ringtone = findPreference(getString(R.string.pref_24hr_noti_ringtone_key));
		String s24Uri = pref.getString(getString(R.string.pref_24hr_noti_ringtone_key), "");
		// Same rule as the 3-hour ringtone: the summary stays blank when the URI is empty or
		// cannot be resolved.
		if (!s24Uri.equals(""))
		{
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(s24Uri));
			if (ringtone != null)
				pref_24Noti_ringtone.setSummary(ringtone.getTitle(this));
			else
				pref_24Noti_ringtone.setSummary("");
		}
		else
		{
			pref_24Noti_ringtone.setSummary("");
		}	
		
		
		// check PM2.5 noti cat preference
		Preference pref_PM25Noti_cat = findPreference(getString(R.string.pref_pm25_noti_cat_key));
		String sPM25NotiCat = pref.getString(getString(R.string.pref_pm25_noti_cat_key), "1");
		pref_PM25Noti_cat.setSummary(s24NotiCats[Integer.valueOf(sPM25NotiCat)]);
		// check PM2.5 noti ringtone preference
		Preference pref_PM25Noti_ringtone = findPreference(getString(R.string.pref_pm25_noti_ringtone_key));
		String sPM25Uri = pref.getString(getString(R.string.pref_pm25_noti_ringtone_key), "");
		if (!sPM25Uri.equals(""))
		{
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(sPM25Uri));
			if (ringtone != null)
				pref_PM25Noti_ringtone.setSummary(ringtone.getTitle(this));
			else
				pref_PM25Noti_ringtone.setSummary("");
		}
		else
		{
			pref_PM25Noti_ringtone.setSummary("");
		}
		
		Preference pref_About = findPreference(getString(R.string.pref_about_key));
		pref_About.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(getBaseContext(), AboutActivity.class);
				startActivity(intent);
				return true;
			}
		});
		
		
		// This one check sets the enabled state of every colour preference below: five for the
		// 3-hour chart and four each for the 24-hour and PM2.5 charts.
		boolean bEnabled = CKUpgrade.CheckFeature(this, "feature1");
		
		// set 3hr psi chart
		findPreference(getString(R.string.pref_3hr_cat1_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_3hr_cat2_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_3hr_cat3_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_3hr_cat4_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_3hr_cat5_color_key)).setEnabled(bEnabled);
		
		// set 24hr psi chart		
		findPreference(getString(R.string.pref_24hr_cat1_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_24hr_cat2_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_24hr_cat3_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_24hr_cat4_color_key)).setEnabled(bEnabled);

		// set PM2.5
		findPreference(getString(R.string.pref_pm25_cat1_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_pm25_cat2_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_pm25_cat3_color_key)).setEnabled(bEnabled);
		findPreference(getString(R.string.pref_pm25_cat4_color_key)).setEnabled(bEnabled);
	}


    /**
     * Sends one explicit broadcast per widget class, each with its own action string, so each
     * widget provider gets only its own update request.
     */
    private void _notifyWidget()
    {
        Intent intent = new Intent(this, ThreeHrPsiWidget.class);
        intent.setAction("com.jalneto.cksgpsi.UPDATE_THREE_HR_PSI");
        sendBroadcast(intent);

        Intent intent24 = new Intent(this, TwentyFourHrPsiWidget.class);
        intent24.setAction("com.jalneto.cksgpsi.UPDATE_TWENTY_FOUR_HR_PSI");
        sendBroadcast(intent24);

        Intent intentPM25 = new Intent(this, PMTwoFiveWidget.class);
        intentPM25.setAction("com.jalneto.cksgpsi.UPDATE_PM25");
        sendBroadcast(intentPM25);
    }
}
