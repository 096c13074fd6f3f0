package com.normebex.mytime.sdk.common;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads SDK properties from the sdk.properties file in the application assets folder.
 * The file is a properties file, with one property/value pair on a single line.
 */
public class MyTimeAssetManager {
	private static final String TAG = "MyTimeAssetManager";
	private static final String SDK_PROPERTY_FILE = "sdk.properties";
	private static Properties properties;
	
	/**
	 * Gets the specified property, loading the properties file through the passed in AssetManager on first use.
	 */
	public static synchronized String getProperty(AssetManager assetManager,String key) {
				
		String toReturn = null;
		if (properties != null) {
			toReturn = (String)properties.get(key); 
			return toReturn;
		}
		
		// otherwise load the values
		InputStream is = null;
		try {
			is = assetManager.open(SDK_PROPERTY_FILE);
			properties = new Properties();
			properties.load(is);
			toReturn = properties.getProperty(key);
			 
		}
		catch (Throwable ex) {
			Log.e("MyTimeAssetManager", "Failed to open property file. \n" + ex);
			ex.printStackTrace();
		} 
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch(Throwable ex) {}
			}
		}
		return toReturn;
	}
}
//end MyTimeAssetManager
