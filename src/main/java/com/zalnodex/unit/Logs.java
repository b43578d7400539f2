/*
 * Wraps android.util.Log under one tag and gates every call on IS_DEBUG. Because IS_DEBUG is the
 * constant false, every method here writes nothing.
 */
package com.zalnodex.unit;

/**
 * Use in troubleshooting.
 */
public class Logs {
	
	public static final String LOGTAG = "debug";
	
	/**
	 * if true, the logging function will effect
	 */
	public final static boolean IS_DEBUG = false;
	
	public static void v(String msg) {
		if (IS_DEBUG){
			android.util.Log.v(LOGTAG, msg);
		}
	}

	public static void e(String msg) {
		if (IS_DEBUG){
			android.util.Log.e(LOGTAG, msg);
		}
	}

	public static void i(String msg) {
		if (IS_DEBUG){
			android.util.Log.i(LOGTAG, msg);
		}
	}

	public static void d(String msg) {
		if (IS_DEBUG){
			android.util.Log.d(LOGTAG, msg);
		}		
	}
}
