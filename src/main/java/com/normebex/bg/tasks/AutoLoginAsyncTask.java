/*
 * Performs an automatic login in the background. Stored phone, house, email and name preferences
 * become user attributes, a push device id is registered if none is known yet, and the MyTime SDK
 * is asked to start a session. The boolean outcome goes to an optional listener once the work
 * finishes. Every preference and resource lookup uses the context the task holds.
 */
package com.normebex.bg.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.normebex.bg.activities.LoginActivity;
import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.gcm.GCMDeviceRegistration;
import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.cs.mobile.mytime_1_6.R;

public class AutoLoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
	
	private Context context;
	
	public AutoLoginAsyncListener autoLoginAsyncListener;
	
	public AutoLoginAsyncTask(Activity context) {
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		Boolean isLoggedIn = false;
		
		//---- get preferences
		String phone = SharedPreferencesHelper.getStringValue(getContext(), getContext().getString(R.string.sdk_enterprise_prefs_phone));
		String house = SharedPreferencesHelper.getStringValue(getContext(), getContext().getString(R.string.sdk_enterprise_prefs_house));
		String email = SharedPreferencesHelper.getStringValue(getContext(), getContext().getString(R.string.sdk_enterprise_prefs_email));
		String name = SharedPreferencesHelper.getStringValue(getContext(), getContext().getString(R.string.sdk_enterprise_prefs_name));
		
		// Email, house number and phone are sent as "id" attributes and the name as "info", each
		// carrying the value read from preferences above.
		UserAttrs userAttrsEmail = new UserAttrs();
		userAttrsEmail.setName("addrEmail");
		userAttrsEmail.setValue(email);
		userAttrsEmail.setType("id");
		
		UserAttrs userAttrsIdHouse = new UserAttrs();
		userAttrsIdHouse.setName("houseNum");
		userAttrsIdHouse.setValue(house);
		userAttrsIdHouse.setType("id");
		
		UserAttrs userAttrsIdAccess = new UserAttrs();
		userAttrsIdAccess.setName("accessNum");
		userAttrsIdAccess.setValue(phone);
		userAttrsIdAccess.setType("id");
		
		UserAttrs userAttrsIdName = new UserAttrs();
		userAttrsIdName.setName("fullName");
		userAttrsIdName.setValue(name);
		userAttrsIdName.setType("info");
		
		
		//---- check for DeviceId
		if(MyTimeRuntimeHelper.getInstance().getDeviceId()==null){
			try {
				String regId = GCMDeviceRegistration.registerDevice(getContext());
				for(int tries = 1; regId==null && tries < 10; tries++){ // up to 5 s, then on without a device id
					Thread.sleep(500);
					regId = GCMDeviceRegistration.registerDevice(getContext());
				}
			} catch (Throwable t) {}
		}
		
		// call MyTime SDK
		boolean isFirstLogin = !SharedPreferencesHelper.getBooleanValue(getContext(), getContext().getString(R.string.sdk_enterprise_prefs_first_login));
		// The stored flag is negated above, so a session starts only when that preference reads
		// true. Otherwise the task reports false without calling the SDK.
		if(!isFirstLogin){
			// Attributes are passed as house, email, access number, then name. The device id can
			// still be null if registration returned nothing.
			isLoggedIn = MyTimeSDKService.getInstance().startSession(getContext(), MyTimeRuntimeHelper.getInstance().getDeviceId(), new UserAttrs[]{userAttrsIdHouse,userAttrsEmail,userAttrsIdAccess,userAttrsIdName},LoginActivity.class);
		}
		
		return isLoggedIn;
	}
	
	@Override
	protected void onPostExecute(Boolean isLoggedIn) {
		// This runs after doInBackground on the UI thread. With no listener set, the result is
		// dropped.
		if(autoLoginAsyncListener!=null){
			autoLoginAsyncListener.handleEvent(isLoggedIn);
		}
	}


	public AutoLoginAsyncListener getAutoLoginAsyncListener() {
		return autoLoginAsyncListener;
	}


	/**
	 * Returns this so setup can chain, as in new
	 * AutoLoginAsyncTask(activity).setAutoLoginAsyncListener(l).execute().
	 */
	public AutoLoginAsyncTask setAutoLoginAsyncListener(AutoLoginAsyncListener autoLoginAsyncListener) {
		this.autoLoginAsyncListener = autoLoginAsyncListener;
		return this;
	}
	
	
	
	public Context getContext() {
		return context;
	}



	public void setContext(Context context) {
		this.context = context;
	}



	public interface AutoLoginAsyncListener{
		public void handleEvent(boolean isLoggedIn);
	}
	
	
}
