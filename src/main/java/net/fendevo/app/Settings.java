/*
 * Holds app settings in static fields and mirrors enableLog to the default shared preferences;
 * load keeps the current value as the default when no key is stored, and save writes
 * asynchronously through apply.
 */
package net.fendevo.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Settings
{
	static boolean enableLog = false;
	static int maxJapaCount = 32;

	static void load(Context context)
	{		
		final SharedPreferences settings = getSharedPreferences(context);
		    
		enableLog = settings.getBoolean("enableLog", enableLog);
	}

	static void save(Context context)
	{
		final SharedPreferences settings = getSharedPreferences(context);

		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("enableLog", enableLog);

		editor.apply();
	}

	private static SharedPreferences getSharedPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
