/*
 * Static helpers that read and write string, boolean and int values in one private
 * SharedPreferences file. Every setter commits synchronously and returns commit's success flag.
 * Getters fall back to null, false or 0 when a key is missing.
 */
package com.normebex.bg.utils;

import android.content.Context;

public class SharedPreferencesHelper {
	
	private static final String ID = "x8y800y2ds9hfhzx3ff5aq5cngan"; 

	public static boolean setValue(Context context, String key, String value){
		// commit writes to disk before returning and reports whether the write succeeded.
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	public static String getStringValue(Context context, String key){
		// Returns null for an absent key, so callers must check for null before using the value.
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).getString(key, null);
	}
	
	public static boolean setValue(Context context, String key, boolean value){
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	public static boolean getBooleanValue(Context context, String key){
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).getBoolean(key, false);
	}
	
	public static boolean getBooleanValue(Context context, String key, boolean defaultValue){
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}
	
	public static boolean setValue(Context context, String key, int value){
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
	
	/**
	 * A missing key and a stored 0 both read as 0 and cannot be told apart.
	 */
	public static int getIntValue(Context context, String key){
		return context.getSharedPreferences(ID, Context.MODE_PRIVATE).getInt(key, 0);
	}

	/**
	 * Removes every key in this file, including all values written through Constants keys, and
	 * ignores commit's result.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(ID, Context.MODE_PRIVATE).edit().clear().commit();
		
	}
	
}
