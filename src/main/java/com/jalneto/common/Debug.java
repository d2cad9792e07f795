package com.jalneto.common;

import android.util.Log;

/**
 * Logs the app's messages through android.util.Log while PRINT_ENABLED is true.
 */
public class Debug {

	private static final boolean PRINT_ENABLED = true;
	public static void print(Object obj, String sMsg) {
		if (PRINT_ENABLED) Log.d(obj.getClass().getSimpleName(), sMsg);
	}
	
	public static void print(String sTag, String sMsg) {
		if (PRINT_ENABLED) Log.d(sTag, sMsg);
	}
	
	public static void print(String sMsg) {
		if (PRINT_ENABLED) Log.d("Debug", sMsg);
	}
}
