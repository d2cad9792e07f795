/*
 * Unlocks an optional feature by tying it to this device. Registering stores the device's
 * ANDROID_ID, passed through endecode, in the default shared preferences under FEATURE1. Checking
 * decodes the stored value and compares it with the current ANDROID_ID. Because endecode is its
 * own inverse, the same method both writes and reads the value.
 */
package com.jalneto.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.jalneto.common.Debug;

public class CKUpgrade {

	public static final String FEATURE1 = "feature1";
	private static boolean CheckFeature1(Context context) {
		boolean isFeature1 = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Any exception raised in this block is printed and leaves the result false.
			String sSaved = endecode(pref.getString(FEATURE1, ""));
			Debug.print("CKUpgrade", sSaved);
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(sSaved.equals(id))
				isFeature1 = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return isFeature1;
	  
	}
	
	private static void RegisterFeature1(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		editor.putString(FEATURE1, endecode(id));
		editor.commit();
	}
	
	public static void RegisterFeature(Context context, String FeatureStr) {
		if (FeatureStr.equals(FEATURE1)) {
			RegisterFeature1(context);
		}
	}

	public static boolean CheckFeature(Context context, String FeatureStr) {
		Debug.print("CKUpgrade", "CKUpgrade.CheckFeature");
		return CheckFeature1(context);
	}
	
	/**
	 * Swaps 0-4 with 5-9 and a-c with d-f and leaves other characters unchanged, so applying it
	 * twice restores the input: "3a" becomes "8d", and "8d" becomes "3a".
	 */
	private static String endecode(String sValue) {
		String returnStr = "";
		for (int i=0; i<sValue.length(); i++) {
			char c = sValue.charAt(i);
			if (c>='0' && c<='4') { 
				c += 5;
			} else if(c>='5' && c<='9') {
				c -= 5;
			} else if (c>='a' && c<='c') {
				c += 3;
			} else if(c>='d' && c<='f') {
				c -= 3;
			} 
			returnStr += c;
		}
		return returnStr;
	}
}
