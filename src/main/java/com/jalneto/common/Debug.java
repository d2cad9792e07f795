package com.jalneto.common;

/**
 * Every print variant has an empty body, so calls have no effect whatever PRINT_ENABLED holds.
 */
public class Debug {

	private static final boolean PRINT_ENABLED = true;
	public static void print(Object obj, String sMsg) {
	}
	
	public static void print(String sTag, String sMsg) {
	}
	
	public static void print(String sMsg) {
	}
}
