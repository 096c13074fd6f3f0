/*
 * Drives the sign-in screen. On creation it either tries an automatic login through
 * AutoLoginAsyncTask, when the stored keep-signed-in flag is set, or builds the form via setup.
 * The form collects a name, an email and, when home delivery is ticked, an account or phone number
 * and a house number. The login click validates these fields and runs StartSessionAsyncTask, which
 * saves them to shared preferences and starts a MyTime session. Success in either path opens
 * LandingActivity and finishes this activity. The two checkbox flags mirror both the views and
 * shared preferences, and errorCount turns later alerts into a support call prompt.
 */
package com.normebex.bg.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.normebex.bg.tasks.AutoLoginAsyncTask;
import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.mytime.sdk.view.DialogOk;
import com.normebex.mytime.sdk.view.DialogYesNo;
import com.normebex.gcm.GCMDeviceRegistration;
import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.view.CustomProgress;
import com.cs.mobile.mytime_1_6.R;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends Activity {
  private static final String TAG = "LoginActivity";
  /**
   * Mirrors the keep-signed-in checkbox. onCreate replaces the initial true with the stored value,
   * which defaults to false, and loadCredentialPreferences later sets it true again.
   */
  private boolean keepMeSignedInChecked = true;
  /**
   * Mirrors the home-delivery checkbox and decides whether phone and house are required at login.
   * setup replaces the initial value with the stored one, which defaults to true.
   */
  private boolean haveHomeDeliveryChecked = true;
  public static final String KEY_SHOWN_SPLASH_SCREEN = "shown_splashscreen";
  /**
   * Counts failed session attempts in this activity instance. Once it is above zero, showAlertOk
   * shows the support call prompt instead of any alert.
   */
  private int errorCount = 0;
  private void launchPrivacyPolicy() {
    Intent launchPrivacyPolicy = new Intent(this, PrivacyPolicyActivity.class);
    startActivity(launchPrivacyPolicy);
  }
  private void launchTermsOfService() {
    Intent launchTermsOfServiceActivity = new Intent(this, TermsOfServiceActivity.class);
    startActivity(launchTermsOfServiceActivity);
  }
  private boolean isValidEmail(String target) {
		if (StringUtils.isBlank(target)) {
			return false;
		}
		else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}		
	}
  /**
   * Toggles the flag itself rather than reading the checkbox state, then forces the checkbox and
   * its custom drawable to match the flag. It stores the value at once, so the preference changes
   * even if login is never submitted.
   */
  private OnClickListener keepSignedInListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      CheckBox keepSignedInCheckbox = ((CheckBox) findViewById(R.id.cb_keep_me_signed_in));
      if (!keepMeSignedInChecked) {
        keepSignedInCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
        keepMeSignedInChecked = true;
      } else {
        keepSignedInCheckbox.setButtonDrawable(R.drawable.ic_checkbox);
        keepMeSignedInChecked = false;
      }
      keepSignedInCheckbox.setChecked(keepMeSignedInChecked);
      SharedPreferencesHelper.setValue(LoginActivity.this,
        getString(R.string.sdk_enterprise_prefs_keep_signed_in), keepMeSignedInChecked);
    }
  };
  /**
   * Turning home delivery off clears and disables the phone and house fields and gives email a
   * Done keyboard action, since email becomes the last field. Turning it on re-enables those
   * fields and gives email Next. The new value is stored immediately and read back by setup on the
   * next launch.
   */
  private OnClickListener haveHomeDeliveryListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      CheckBox haveHomeDeliveryCheckbox = ((CheckBox) findViewById(R.id.checkbox_home_subscriber));
      if (!haveHomeDeliveryChecked) {
        haveHomeDeliveryCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
        ((EditText) findViewById(R.id.et_house_or_apt)).setEnabled(true);
        ((EditText) findViewById(R.id.et_account_or_phone)).setEnabled(true);
        ((EditText) findViewById(R.id.et_subscriber_email)).setImeOptions(EditorInfo.IME_ACTION_NEXT); 
        haveHomeDeliveryChecked = true;
      } else {
        haveHomeDeliveryCheckbox.setButtonDrawable(R.drawable.ic_checkbox);
        ((EditText) findViewById(R.id.et_account_or_phone)).setText("");
        ((EditText) findViewById(R.id.et_account_or_phone)).setEnabled(false);
        ((EditText) findViewById(R.id.et_house_or_apt)).setText("");
        ((EditText) findViewById(R.id.et_house_or_apt)).setEnabled(false);
        ((EditText) findViewById(R.id.et_subscriber_email)).setImeOptions(EditorInfo.IME_ACTION_DONE); 
        haveHomeDeliveryChecked = false;
      }
      haveHomeDeliveryCheckbox.setChecked(haveHomeDeliveryChecked);
      SharedPreferencesHelper.setValue(LoginActivity.this, getString(R.string.sdk_enterprise_prefs_have_home_delivery), haveHomeDeliveryChecked);
    }
  };
  /**
   * Reads the four fields and stops at the first failed check, in this order: empty name, invalid
   * email, then missing phone or house when home delivery is ticked. Each failure goes through
   * showAlertOk, so after a failed session it becomes the call prompt.
   */
  private OnClickListener loginClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      String phone = ((EditText) findViewById(R.id.et_account_or_phone)).getText().toString();
      String email = ((EditText) findViewById(R.id.et_subscriber_email)).getText().toString();
      String house = ((EditText) findViewById(R.id.et_house_or_apt)).getText().toString();
      String name = ((EditText) findViewById(R.id.et_first_last_name)).getText().toString();
      
      if (name == null || name.length() < 1) {
			  showAlertOk(getString(R.string.alert), getString(R.string.noFirstLastName));
			  return;
			}
      if (!isValidEmail(email)) {
				showAlertOk(getString(R.string.alert), getString(R.string.invalid_email_format));
				return;
			}
      // Phone and house are only required while home delivery is on. When it is off they have been
      // cleared and disabled, so their empty values pass.
      if (haveHomeDeliveryChecked && (phone.length() == 0 || house.length() == 0)) {
        showAlertOk(getString(R.string.alert), getString(R.string.invalid_support));
        return;
      }
      Button loginButton = ((Button) findViewById(R.id.btn_login));
      // Disabled so repeated taps cannot start parallel sessions. Only the failure path of
      // StartSessionAsyncTask enables it again, since success finishes the activity.
      loginButton.setEnabled(false);
      new StartSessionAsyncTask().execute();
    }
  };

  private OnClickListener tosClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      launchTermsOfService();
    }
  };

  private OnClickListener ppClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      launchPrivacyPolicy();
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Done on every creation, before the auto-login task or any login can start a session.
    MyTimeSDKService.createInstance(this);
    // The stored value defaults to false, so a first launch shows the form instead of trying to
    // log in.
    keepMeSignedInChecked = SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_keep_signed_in), false);
    if (keepMeSignedInChecked) {
        // The layout is not set until the task reports back. On success the user goes straight to
        // LandingActivity and this activity finishes; otherwise setup builds the form.
        new AutoLoginAsyncTask(this).setAutoLoginAsyncListener(new AutoLoginAsyncTask.AutoLoginAsyncListener() {

            @Override
            public void handleEvent(boolean loggedIn) {
              if (loggedIn) {
                  Intent launchLanding = new Intent(LoginActivity.this, LandingActivity.class);
                  startActivity(launchLanding);
                  finish();
              } else {
                setup();
              }
            }
          }).execute();

    } else {
      setup();
    }
  }

  /**
   * Inflates the layout, so it must run before any findViewById. onCreate calls it only when no
   * automatic login happened.
   */
  private void setup() {
    setContentView(R.layout.login);
    Button loginButton = (Button) findViewById(R.id.btn_login);
    loginButton.setOnClickListener(loginClickListener);
    Button tosButton = (Button) findViewById(R.id.b_terms_of_service);
    Button ppButton = (Button) findViewById(R.id.b_pp_button);
    tosButton.setOnClickListener(tosClickListener);
    ppButton.setOnClickListener(ppClickListener);
    
    // KEEP SIGNED IN CHECKBOX
    CheckBox keepSignedInCheckbox = (CheckBox) findViewById(R.id.cb_keep_me_signed_in);
    keepSignedInCheckbox.setOnClickListener(keepSignedInListener);
    keepSignedInCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
    

    TextView keepSignedInTextView = (TextView) findViewById(R.id.cb_keep_me_signed_in);
    keepSignedInTextView.setOnClickListener(keepSignedInListener);
    
    // HAVE HOME DELIVERY CHECKBOX
    CheckBox haveHomeDeliveryCheckbox = (CheckBox) findViewById(R.id.checkbox_home_subscriber);
    haveHomeDeliveryCheckbox.setOnClickListener(haveHomeDeliveryListener);
    
    TextView haveHomeDeliveryLabel = (TextView) findViewById(R.id.home_subscriber_label);
    haveHomeDeliveryLabel.setOnClickListener(haveHomeDeliveryListener);
    
    // Defaults to true, so on a first launch the phone and house fields start enabled and
    // required.
    haveHomeDeliveryChecked = SharedPreferencesHelper.getBooleanValue(this, 
      getString(R.string.sdk_enterprise_prefs_have_home_delivery),true);
    haveHomeDeliveryCheckbox.setChecked(haveHomeDeliveryChecked);
    // Applies the same view changes as haveHomeDeliveryListener to the restored value, without
    // flipping it.
    if (haveHomeDeliveryChecked) {
      haveHomeDeliveryCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
      ((EditText) findViewById(R.id.et_house_or_apt)).setEnabled(true);
      ((EditText) findViewById(R.id.et_account_or_phone)).setEnabled(true);
      ((EditText) findViewById(R.id.et_subscriber_email)).setImeOptions(EditorInfo.IME_ACTION_NEXT); 
    } else {
      haveHomeDeliveryCheckbox.setButtonDrawable(R.drawable.ic_checkbox);
      ((EditText) findViewById(R.id.et_account_or_phone)).setText("");
      ((EditText) findViewById(R.id.et_account_or_phone)).setEnabled(false);
      ((EditText) findViewById(R.id.et_house_or_apt)).setText("");
      ((EditText) findViewById(R.id.et_house_or_apt)).setEnabled(false);
      ((EditText) findViewById(R.id.et_subscriber_email)).setImeOptions(EditorInfo.IME_ACTION_DONE); 
    }
    // Runs last so that the credential fields and the keep-signed-in checkbox it fills already
    // exist.
    loadCredentialPreferences();
  }
  
  /**
   * Fills name and email from preferences in both branches and marks the first login as done. It
   * then sets the keep-signed-in flag and checkbox to true whatever value was stored, so a login
   * from this screen saves every field unless the user unticks the box.
   */
  private void loadCredentialPreferences() {
    String prefName = SharedPreferencesHelper.getStringValue(this, getString(R.string.sdk_enterprise_prefs_name));
    String prefEmail = SharedPreferencesHelper.getStringValue(this, getString(R.string.sdk_enterprise_prefs_email));
    SharedPreferencesHelper.getStringValue(this, getString(R.string.sdk_enterprise_prefs_phone));
    SharedPreferencesHelper.getStringValue(this, getString(R.string.sdk_enterprise_prefs_house));
    CheckBox keepSignedInCheckbox = (CheckBox) findViewById(R.id.cb_keep_me_signed_in);
    keepSignedInCheckbox.setChecked(keepMeSignedInChecked);
    
    if (keepMeSignedInChecked) {
      keepSignedInCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
      ((EditText) findViewById(R.id.et_first_last_name)).setText(prefName);
      ((EditText) findViewById(R.id.et_subscriber_email)).setText(prefEmail);
    } else {
      keepSignedInCheckbox.setButtonDrawable(R.drawable.ic_checkbox);
      ((EditText) findViewById(R.id.et_first_last_name)).setText(prefName);
      ((EditText) findViewById(R.id.et_subscriber_email)).setText(prefEmail);
    }
    SharedPreferencesHelper.setValue(this, getString(R.string.sdk_enterprise_prefs_first_login), false);
    keepSignedInCheckbox.setButtonDrawable(R.drawable.ic_checkbox_checked);
    keepMeSignedInChecked = true;
    keepSignedInCheckbox.setChecked(keepMeSignedInChecked);
  }
  
  /**
   * A null argument leaves the stored value for that key untouched, while an empty string
   * overwrites it. The two flags are written every time.
   */
  public static void savePreferences(Context context, String name, String email, String phone, String house, boolean keepSignedIn, boolean hasHomeDelivery) {
    if (null != name) {
      SharedPreferencesHelper.setValue(context, context.getString(R.string.sdk_enterprise_prefs_name), name);
    }
    if (null != email) {
      SharedPreferencesHelper.setValue(context, context.getString(R.string.sdk_enterprise_prefs_email), email);
    }
    if (null != phone) {
      SharedPreferencesHelper.setValue(context, context.getString(R.string.sdk_enterprise_prefs_phone), phone);
    }
    if (null != house) {
      SharedPreferencesHelper.setValue(context, context.getString(R.string.sdk_enterprise_prefs_house), house);
    }
    SharedPreferencesHelper.setValue(context, context.getString(R.string.sdk_enterprise_prefs_keep_signed_in), keepSignedIn);
    SharedPreferencesHelper.setValue(context, context.getString(R.string.sdk_enterprise_prefs_have_home_delivery), hasHomeDelivery);
  }
  /**
   * Before any failed session this shows a plain OK dialog with the given text. Once errorCount is
   * above zero, the title and message are ignored and the customer-support call prompt appears
   * instead, even for form validation errors.
   */
  private void showAlertOk(String title, String message) {
    if (errorCount > 0) {
      showPhoneCallPrompt(getString(R.string.customer_support_phone_number));
    } else {
      final DialogOk dialog = new DialogOk(this);
      dialog.setTitleText(title);
      dialog.setMessageText(message);
      dialog.setOkOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          dialog.cancel();
        }
      });
      dialog.show();
    }
  }
  private void showPhoneCallPrompt(String tel) {
    // ACTION_CALL dials the number directly rather than opening the dialer, which on Android needs
    // the CALL_PHONE permission. The intent is only started if the user taps Yes.
    final Intent intent = new Intent(Intent.ACTION_CALL);
    intent.setData(Uri.parse("tel:" + tel));
    final DialogYesNo dialog = new DialogYesNo(this);
    dialog.setTitleText(getResources().getString(R.string.alert));
    dialog.setNoButtonText(getResources().getString(R.string.no));
    dialog.setYesButtonText(getResources().getString(R.string.yes));
    dialog.setMessageText(getResources().getString(R.string.invalid_contact_support));
    dialog.setYesOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LoginActivity.this.startActivity(intent);
            dialog.dismiss();
        }
    });
    dialog.setNoOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });
    dialog.show();
  } 

  /**
   * Runs one session start. It shows a progress view, saves the form and calls the SDK in the
   * background, then routes either to LandingActivity or back to the form with an error.
   */
  class StartSessionAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private CustomProgress customProgress;
    private ProgressDialog progressDialog;

    public StartSessionAsyncTask() {
      super();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      customProgress = new CustomProgress(LoginActivity.this);
      customProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean succeeded = false;
      String phone = ((EditText) findViewById(R.id.et_account_or_phone)).getText().toString();
      String house = ((EditText) findViewById(R.id.et_house_or_apt)).getText().toString();
      String email = ((EditText) findViewById(R.id.et_subscriber_email)).getText().toString();
      String name = ((EditText) findViewById(R.id.et_first_last_name)).getText().toString();

      // With keep-signed-in off, phone and house are saved as empty strings, replacing any earlier
      // stored values. Name and email are saved in both cases.
      if (keepMeSignedInChecked) {
        LoginActivity.savePreferences(LoginActivity.this, name, email, phone, house, keepMeSignedInChecked, haveHomeDeliveryChecked);
      } else {
        LoginActivity.savePreferences(LoginActivity.this, name, email, "", "", keepMeSignedInChecked, haveHomeDeliveryChecked);
      }

      // Attributes for MyTime authentication.
      UserAttrs userAttrsEmail = new UserAttrs();
      // The email, house and access attributes are typed "id" and the name is typed "info". The
      // value sent as accessNum is the account-or-phone field.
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

      // Do the MyTime handshake.
			GCMDeviceRegistration.registerDevice(LoginActivity.this);
      // A blocking call made on the background thread. Its boolean result drives onPostExecute,
      // and on failure the status code and message are read back from the same SDK instance.
      succeeded = MyTimeSDKService.getInstance().startSession(LoginActivity.this, MyTimeRuntimeHelper.getInstance().getDeviceId(),
          new UserAttrs[] {userAttrsIdHouse, userAttrsEmail, userAttrsIdAccess, userAttrsIdName}, LoginActivity.class);

      customProgress.dismiss();
      return succeeded;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
      // Success clears all four fields before moving to LandingActivity and finishing.
      if (succeeded) {
        Log.d(TAG, "Start session succeeded");
        ((EditText) findViewById(R.id.et_account_or_phone)).setText(null);
        ((EditText) findViewById(R.id.et_house_or_apt)).setText(null);
        ((EditText) findViewById(R.id.et_subscriber_email)).setText(null);
        ((EditText) findViewById(R.id.et_first_last_name)).setText(null);

        Intent launchMenu = new Intent(LoginActivity.this, LandingActivity.class);
        startActivity(launchMenu);
        finish();                
      } else {
        // Failure re-enables login and clears only phone and house, keeping name and email for the
        // retry.
        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setEnabled(true);
        Log.d(TAG, "Start session failed: statusCode: " + MyTimeSDKService.getInstance().getStatusCode() + " statusMsg: "
            + MyTimeSDKService.getInstance().getStatusMessage());
        ((EditText) findViewById(R.id.et_account_or_phone)).setText(null);
        ((EditText) findViewById(R.id.et_house_or_apt)).setText(null);

        // Only codes 404, 410, 409 and 401 produce an alert, each with the same message plus its
        // code. Any other status shows nothing but still counts as an error below.
        if (MyTimeSDKService.getInstance().getStatusCode() == 404) {
          showAlertOk(getString(R.string.alert), getString(R.string.invalid_please_verify)
              + " code: 404");
        } else if (MyTimeSDKService.getInstance().getStatusCode() == 410) {
          showAlertOk(getString(R.string.alert), getString(R.string.invalid_please_verify)
              + " code: 410");
        } else if (MyTimeSDKService.getInstance().getStatusCode() == 409) {
          showAlertOk(getString(R.string.alert), getString(R.string.invalid_please_verify)
              + " code: 409");
        } else if (MyTimeSDKService.getInstance().getStatusCode() == 401) {
          showAlertOk(getString(R.string.alert), getString(R.string.invalid_please_verify)
              + " code: 401");
        }
        // Incremented after the alert, so the first failure still shows its coded message. For
        // example, a 401 shows the alert and sets errorCount to 1, and the next alert of any kind
        // becomes the call prompt.
        errorCount++;

      }
    }
  }
}
