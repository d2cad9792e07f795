package com.jalneto.ads;

import android.app.Activity;
import android.view.View;

import com.jalneto.upgrade.CKUpgrade;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Collection of functions to display or remove advertisements.
 * If feature1 is unlocked we remove the advertisements.
 */
public class CKAds {

	private static final boolean TEST_ADS = false;				//!< Test advertisements or not
	private static final String  DEVICE_ID = "B6EDF7B7057B360E5B91DA5D9892E434";

	/**
	 * Show or remove advertisements from the activity
	 * @param activity : The activity containing the AdView
	 * @param resId : The resource ID for the AdView
	 */
	public static void showAds(final Activity activity,int resId) {
		
		// Both branches cast the view found by resId to AdView, so resId must name an AdView in
		// the activity's current layout or the call fails.
		if (CKUpgrade.CheckFeature(activity, "feature1") == false) {
			AdView adView = (AdView) activity.findViewById(resId);
			
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest request = builder.build();

			adView.loadAd(request);
		} else {
			AdView adView = (AdView) activity.findViewById(resId);
			// The ad view is destroyed before it is hidden, so once feature1 is unlocked it stops
			// loading ads and takes no space.
			adView.destroy();
			adView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Remove advertisements from activity
	 * @param activity : The activity containing the AdView
	 * @param resId : The resource ID for the AdView
	 */
	public static void removeAds(final Activity activity, int resId) {
		
		// Unlike showAds, nothing happens while feature1 is locked; any ad already showing keeps
		// running.
		if (CKUpgrade.CheckFeature(activity, "feature1")) {
			AdView adView = (AdView) activity.findViewById(resId);
			adView.destroy();
			adView.setVisibility(View.GONE);
		}
	}
}
