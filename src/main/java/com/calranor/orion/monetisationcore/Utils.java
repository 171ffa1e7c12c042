/*
 * Sends debug and warning lines to the Android log, all under the one tag MonetisationCore, so
 * filtering by that tag shows every line these classes write.
 */
package com.calranor.orion.monetisationcore;

import android.util.Log;

/// <summary>
/// Logging shared by the monetisation classes, under one tag.
/// </summary>
public class Utils
{
	private static final String TAG = "MonetisationCore";

	public static void Log(String p_Message)
	{
		Log.d(TAG, p_Message);
	}

	public static void LogWarning(String p_Message)
	{
		Log.w(TAG, p_Message);
	}
}
