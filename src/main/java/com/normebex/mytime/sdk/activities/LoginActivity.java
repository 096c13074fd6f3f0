/*
 * Runs the SDK login screen: the start button saves or clears the remember-me preferences, checks
 * the email, then sends a Login request carrying device details and two user attributes through a
 * LoginTask. The task reports back through loginTaskEventListener, which on success copies the
 * session data into the shared MyTimeRuntimeData singleton and then opens LandingActivity. On
 * creation, previously remembered values are loaded back into the form. rememberMeCheckbox must be
 * assigned before loadPreferences or any button click, since both read it.
 */
package com.normebex.mytime.sdk.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.normebex.mytime.mobile.model.Login;
import com.normebex.mytime.mobile.model.LoginResponse;
import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.task.LoginTask;
import com.normebex.mytime.sdk.view.DialogOk;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends Activity {

	private final String TAG = LoginActivity.class.getSimpleName();
	private CheckBox rememberMeCheckbox;
	
	/**
	 * Callback that LoginTask invokes with the server's answer; every runtime value is stored
	 * before LandingActivity is started, so the next screen finds the session already in place.
	 */
	private LoginTask.LoginTaskEventListener loginTaskEventListener = new LoginTask.LoginTaskEventListener() {
		@Override
		public void handleLoginEvent(LoginResponse loginResponse) {
			
			// Only a non-null response whose getResult() is null counts as success; any result
			// value is treated as a failed login.
			if ( loginResponse == null || loginResponse.getResult() != null) {
				showDialogOk(getString(R.string.cs_sdk_invalid_login_credentials), getString(R.string.cs_sdk_alert));	
				return;
			}
			
			MyTimeRuntimeData.getInstance().setStateData(loginResponse.getStateData());
			
			MyTimeRuntimeData.getInstance().setSessionGuid(loginResponse.getSessionGuid());
			MyTimeRuntimeData.getInstance().setUserGuid(loginResponse.getUserGuid());
			// the session's timeout (hours) and start, as SDKServiceDelegate.startSession sets them
			MyTimeRuntimeData.getInstance().getApi().setMytimeSessionTimeout(3600000L * Long.parseLong(getString(R.string.mytime_session_timeout)));
			// The timeout above converts hours to milliseconds, so a resource value of 8 gives
			// 28,800,000 ms; Long.parseLong throws NumberFormatException if that resource is not
			// an integer. This start time is epoch milliseconds.
			MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(new Date().getTime());
			
			Intent launchLanding = new Intent(LoginActivity.this, LandingActivity.class);
			launchLanding.putExtra("mytime_kb_type", "large");
			
			startActivity(launchLanding);
		}
	};
	
    /**
     * A CheckBox has already toggled its state when the click listener runs, so isChecked()
     * reflects the new state and the drawable is swapped to match.
     */
    private View.OnClickListener rememberMeListener = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v) {       	
            if ( rememberMeCheckbox.isChecked() ) {
                rememberMeCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
            } else {
                rememberMeCheckbox.setButtonDrawable(R.drawable.ic_checkbox);
            }

        }
    };

	protected Dialog splashDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.login);
		
		Button startSessionButton = (Button) findViewById(R.id.startSession);
		startSessionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Preferences are written before validation, so the typed values are saved or
				// cleared even when the email is rejected below.
				storeCredentialPreferences();	
				
				String email = ((EditText) findViewById(R.id.emailEditText)).getText().toString();
				String firstName = ((EditText) findViewById(R.id.firstNameEditText)).getText().toString();
				
				// An empty or malformed address only shows an alert; no request is built or sent.
				if ( StringUtils.isBlank(email) || !isValidEmail(email) ) {
					showDialogOk(getString(R.string.cs_sdk_invalid_email_format), getString(R.string.cs_sdk_alert));	
					return;	
				}
				
				Login login = new Login();
				
				login.setChannel("mobile");
				login.setCsApiKey(getString(R.string.mytime_api_key));
				login.setCompanyGuid(getString(R.string.mytime_company_id));
				
				login.setDeviceMake(Build.MANUFACTURER);
				login.setDeviceModel(Build.MODEL);
				login.setDeviceVersion(System.getProperty("os.version"));
				login.setDeviceOS("Android");
				login.setDeviceId("abcd1234");
				login.setSdkVersion("2.2");
				login.setAppVersion("1.0");
				
				// The email is sent as the identifying attribute (type "id") and the first name as
				// informational (type "info"); the first name is not checked and may be empty.
				UserAttrs userAttrsId = new UserAttrs();
				userAttrsId.setName("addrEmail");
				userAttrsId.setValue(email);
				userAttrsId.setType("id");
				
				UserAttrs userAttrsInfo = new UserAttrs();		
				userAttrsInfo.setType("info");
				userAttrsInfo.setName("firstName");
				userAttrsInfo.setValue(firstName);
				
				login.setUserAttrs(new UserAttrs[]{userAttrsId, userAttrsInfo});
				
				// The outcome arrives later through loginTaskEventListener, not as a return value
				// here.
				LoginTask loginTask = new LoginTask(LoginActivity.this);
				loginTask.setLoginEventListener(loginTaskEventListener);
				loginTask.execute(login);
				
			}
		});
		
		// Assigned before loadPreferences runs, because that method and both click paths
		// dereference this field.
		rememberMeCheckbox = (CheckBox) findViewById(R.id.rememberMeCheckbox);	
		rememberMeCheckbox.setOnClickListener(rememberMeListener);

        loadPreferences();
	}
	
	private boolean isValidEmail(String target) {
        if (StringUtils.isBlank(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
	
	/**
	 * Each call builds a new dialog whose OK button simply cancels it.
	 */
	private void showDialogOk(String message, String title) {	
		final DialogOk dialog = new DialogOk(this);
		dialog.setMessageText(message);
		dialog.setTitleText(title);
		dialog.setOkOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.cancel();				
			}
		});
		
		dialog.show();
	}
	
	/**
     * This will remember the user's credentials if they checked the "Remember Me" checkbox.
     */
    private void storeCredentialPreferences() {
        // Uses the same preferences file name as loadPreferences, so the two methods read and
        // write the same keys.
        SharedPreferences settings = getSharedPreferences(getString(R.string.cs_sdk_runtime_prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        if( rememberMeCheckbox.isChecked() ) {
            rememberMeCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
            editor.putBoolean(getString(R.string.cs_sdk_prefs_remember_me), true);

            EditText tmpEditText = (EditText) findViewById(R.id.emailEditText);
            editor.putString(getString(R.string.cs_sdk_prefs_email), tmpEditText.getText().toString());

            tmpEditText = (EditText) findViewById(R.id.firstNameEditText);
            editor.putString(getString(R.string.cs_sdk_prefs_first_name), tmpEditText.getText().toString());
        } else {
            // When unchecked, the flag is set false and the email key is overwritten with a
            // boolean, while the first name is set to null.
            editor.putBoolean(getString(R.string.cs_sdk_prefs_remember_me), false);
            editor.putBoolean(getString(R.string.cs_sdk_prefs_email), false);
            editor.putString(getString(R.string.cs_sdk_prefs_first_name), null);
        }
        
        // commit() writes synchronously, so the values are on disk before the login request is
        // built.
        editor.commit();
    }
    
    private void loadPreferences() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.cs_sdk_runtime_prefs), Context.MODE_PRIVATE);
        
        // Fields are filled only when the flag is true; a blank stored value leaves its field as
        // the layout defines it.
        if(settings.getBoolean(getString(R.string.cs_sdk_prefs_remember_me), false)) {
            // setChecked does not fire the OnClickListener, so the checked drawable has to be set
            // explicitly here.
            rememberMeCheckbox.setChecked(true);
            rememberMeCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);

            EditText tmpEditText = (EditText) findViewById(R.id.emailEditText);
            String tmpStr = settings.getString(getString(R.string.cs_sdk_prefs_email), null);
            if( !StringUtils.isBlank(tmpStr) ) {
                tmpEditText.setText(tmpStr);
            }

            tmpEditText = (EditText) findViewById(R.id.firstNameEditText);
            tmpStr = settings.getString(getString(R.string.cs_sdk_prefs_first_name), null);

            if( !StringUtils.isBlank(tmpStr) ) {
                tmpEditText.setText(tmpStr);
            }
        }
    }
	
}
