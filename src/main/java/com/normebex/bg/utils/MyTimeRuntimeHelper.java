/*
 * Process-wide lazily created singleton that holds the device id; it is null until setDeviceId is
 * called, and each set is logged.
 */
package com.normebex.bg.utils;

import android.util.Log;

import java.io.Serializable;

public class MyTimeRuntimeHelper implements Serializable{
	
	private static final long serialVersionUID = 5014805166273658891L;
	
	private final static String TAG = "MyTimeRuntimeHelper";
	
	private String deviceId;
	
	private static MyTimeRuntimeHelper instance;
	
	
	private MyTimeRuntimeHelper(){
		
	}
	
	public static MyTimeRuntimeHelper getInstance(){
		if(instance == null){
			instance = new MyTimeRuntimeHelper();
		}
		return instance;
	}


	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		Log.d(TAG, "deviceId: "+deviceId);
		this.deviceId = deviceId;
	}


}
