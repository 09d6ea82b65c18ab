/*
 * Logs at verbose level, writing the text "null" for a null message.
 */
package com.telvolia.mcslibrary.utils;

import android.util.Log;

public class MCLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg == null ? "null" : msg);
	}
}
