/*
 * Wraps SharedPreferences string storage. create resolves a preferences file, and each of read,
 * clear and update comes in two forms: one takes a SharedPreferences already obtained, the other
 * takes a context and file name and calls create first. Named files are cached in a static map; an
 * empty name selects the app's default preferences.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class PreferencesManager 
{
	
	/**
	 * Shared by every caller and never cleared. The default preferences are not stored here.
	 */
	private static Map<String, SharedPreferences> preferencesFactory = new HashMap<String, SharedPreferences>();
	
	public static SharedPreferences create(Context context, String fileName)
	{
		SharedPreferences preference = null;
		
		// A null context yields null, which the context-taking helpers treat as failure: reads
		// give null and writes return false.
		if( null == context )
			return null;
		
		if( true == Utility.isEmpty(fileName) )
		{
			preference = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			if( false == preferencesFactory.containsKey(fileName) )
			{
				preference = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
				preferencesFactory.put(fileName, preference);
			}
			else
			{
				preference = preferencesFactory.get(fileName);
			}
			
		}
		
		return preference;
	}
	
	public static String read(SharedPreferences preference, String key)
	{
		// Returns null only when preference is null. A missing key reads as an empty string, so
		// callers cannot tell a missing key from a cleared one.
		String result = null;
		
		if( null != preference )
			result = preference.getString(key, "");
		
		return result;
	}
	
	public static boolean clear(SharedPreferences preference, String key)
	{
		boolean result = false;
		
		if( null != preference )
		{
			Editor editor = preference.edit();
			// Clearing stores an empty string instead of removing the key. That matches read's
			// default, so a cleared key reads the same as one never written.
			editor.putString(key, "");
			editor.commit();
			result = true;
		}
		
		return result;
	}
	
	public static boolean update(SharedPreferences preference, String key, String data)
	{
		boolean result = false;
		
		if( null != preference )
		{
			Editor editor = preference.edit();
			editor.putString(key, data);
			// commit writes synchronously, but its boolean result is ignored, so true here only
			// means a preference object was available.
			editor.commit();
			result = true;
		}
		
		return result;
	}

	public static String read(Context context, String fileName, String key)
	{
		String result = null;
		SharedPreferences preference = create(context, fileName);
		
		if( null != preference )
			result = preference.getString(key, "");
		
		return result;
	}
	
	public static boolean clear(Context context, String fileName, String key)
	{
		boolean result = false;
		SharedPreferences preference = create(context, fileName);
		
		if( null != preference )
		{
			Editor editor = preference.edit();
			editor.putString(key, "");
			editor.commit();
			result = true;
		}
		
		return result;
	}
	
	public static boolean update(Context context, String fileName, String key, String data)
	{
		boolean result = false;
		SharedPreferences preference = create(context, fileName);
		
		if( null != preference )
		{
			Editor editor = preference.edit();
			editor.putString(key, data);
			editor.commit();
			result = true;
		}
		
		return result;
	}
}
