/*
 * Base activity for the SDK's screens. Every touch release first checks the session held by
 * MyTimeSDKService; if the session has expired and a target screen is set, it sends an analytics
 * event, finishes this screen and opens the target instead. The header helpers treat each header
 * slot as a pair of views, a text view and an image view, and showing one side hides the other. It
 * also provides error dialogs and shortcuts that start other screens.
 */
package com.normebex.mytime.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.view.DialogOk;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * MyTimeActivity.java
 *
 * This activity is the base activity of the application
 * 
 * Provides methods to update the header messaging and button states
 * Broadcasts session expiration events and redirects the user to the session expiration target activity.
 * 
 *
 */
public class MyTimeActivity extends Activity {

	private final String TAG = "MyTimeActivity";
	/**
	 * Text shown by showErrorAlert; it is read when the dialog is built, so set it first with
	 * setErrorMessage or directly in a subclass.
	 */
	protected String errorMessage;
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean doEvent = true;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// an expired session consumes the event
			if (checkSessionForTouchEvent()) {
				doEvent = super.dispatchTouchEvent(ev);
			}
		} else {
			doEvent = super.dispatchTouchEvent(ev);
		}
        return doEvent;
	}
	
	/**
	 * Builds a fresh dialog on every call, so calling it twice stacks two dialogs.
	 */
	public void showErrorAlert() {
		AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle("Error")
		.setMessage(errorMessage)
		.setPositiveButton("Ok", 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
												
							dialog.dismiss();					
					}
				})
		.create();
		alert.show();
	}
	
	public void showAlertOk(String title, String message){
		// Declared final so the OK listener can cancel this same dialog instance.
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {	

		super.onDestroy();
		this.finish();
	}
	
	/**
	 * The view with this id must be a RelativeLayout. Any other type fails the cast, and a missing
	 * id leaves a null reference.
	 */
	protected void setHeaderVisibility(int header_include_id, int visibility){
		RelativeLayout rl = (RelativeLayout) findViewById(header_include_id);
		rl.setVisibility(visibility);
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	protected void onEndChatButton(View view) {
		finish();
	}

	/**
	 * Hides the image title first, so the header ends up showing only text.
	 */
	protected void setHeaderTitle(String headerTitle) {

		setImageTitleVisibility(View.GONE);

		// A title longer than 23 characters keeps its first 20 and gains "...", so it stays at 23.
		// For example, a 30-character title shows characters 0 to 19 plus "...", while a title of
		// exactly 23 characters is shown in full. Null clears the text.
		int maxLengthOfTitleText = 23;

		TextView headerTitleTextView = (TextView) findViewById(R.id.header_title);
		if (headerTitle != null) {
			headerTitleTextView
					.setText(headerTitle.length() > maxLengthOfTitleText ? headerTitle
							.substring(0, 20) + "..."
							: headerTitle);
		} else {
			headerTitleTextView.setText("");
		}

		headerTitleTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Works like setHeaderTitle but for the image side: it hides the text title and shows the
	 * given drawable resource.
	 */
	protected void setHeaderTitleImage(int drawable) {

		setTitleVisibility(View.GONE);

		ImageView headerTitleImageView = (ImageView) findViewById(R.id.header_image_title);
		headerTitleImageView.setImageDrawable(getResources()
				.getDrawable(drawable));

		headerTitleImageView.setVisibility(View.VISIBLE);
	}

	private void setImageTitleVisibility(int visible) {
		ImageView view = (ImageView) findViewById(R.id.header_image_title);
		view.setVisibility(visible);
	}

	private void setTitleVisibility(int visible) {
		TextView textView = (TextView) findViewById(R.id.header_title);
		textView.setVisibility(visible);
	}

	/**
	 * Hides the text button on the left and shows the image button with the new listener. These
	 * set/visibility helpers assume both header views exist in the current layout.
	 */
	protected void setHeaderLeftImageButton(int drawable,
			View.OnClickListener listener) {
		
		setLeftButtonVisibility(View.GONE);
		ImageButton view = (ImageButton) findViewById(R.id.header_left_image_button);
		view.setOnClickListener(listener);
		view.setImageDrawable(getResources().getDrawable(drawable));
		view.setVisibility(View.VISIBLE);
	}

	protected void setHeaderLeftButton(String buttonTitle, View.OnClickListener listener) {

		setLeftImageVisibility(View.GONE);
		Button button = (Button) findViewById(R.id.header_left_button);
		button.setOnClickListener(listener);
		button.setText(buttonTitle);
		button.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Gives the same listener to both left views, skipping any that the layout lacks, and leaves
	 * their visibility unchanged.
	 */
	protected void setLeftButtonListeners(final View.OnClickListener listener) {

		ImageButton view = (ImageButton) findViewById(R.id.header_left_image_button);
		if (view != null)
			view.setOnClickListener(listener);
		Button button = (Button) findViewById(R.id.header_left_button);
		if (button != null)
			button.setOnClickListener(listener);
		
	}
	
	/**
	 * Right-hand twin of setLeftButtonListeners.
	 */
	protected void setRightButtonListeners(final View.OnClickListener listener) {

		ImageButton view = (ImageButton) findViewById(R.id.header_right_image_button);
		if (view != null)
			view.setOnClickListener(listener);
		Button button = (Button) findViewById(R.id.header_right_button);
		if (button != null)
			button.setOnClickListener(listener);
		
	}
	
	/**
	 * A null, empty or whitespace-only title changes nothing. Otherwise only the text and
	 * visibility change, and the click listener already set stays in place.
	 */
	protected void updateHeaderLeftButton(String buttomTitle) {
		if(!StringUtils.isBlank(buttomTitle)){
			setLeftImageVisibility(View.GONE);
			Button button = (Button) findViewById(R.id.header_left_button);
			if (button != null) {
				button.setText(buttomTitle);
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The image button is hidden and the text is set whatever the flag says; requiresUpdate only
	 * decides whether the text button is visible or gone.
	 */
	protected void updateHeaderRightButton(String buttomTitle, boolean requiresUpdate) {
		if(!StringUtils.isBlank(buttomTitle)){
			setRightImageVisibility(View.GONE);
			Button button = (Button) findViewById(R.id.header_right_button);
			if (button != null) {
				button.setText(buttomTitle);
			
				if(requiresUpdate){
					button.setVisibility(View.VISIBLE);
				}else{
					button.setVisibility(View.GONE);
				}
			}
		}
	}
	
	protected void setLeftImageVisibility(int visible) {
		ImageButton view = (ImageButton) findViewById(R.id.header_left_image_button);
		view.setVisibility(visible);
	}

	protected void setLeftButtonVisibility(int visible) {
		Button button = (Button) findViewById(R.id.header_left_button);
		button.setVisibility(visible);
	}

	protected void setHeaderRightImageButton(int drawable,
			View.OnClickListener listener) {
		setRightButtonVisibility(View.GONE);

		ImageButton view = (ImageButton) findViewById(R.id.header_right_image_button);
		view.setOnClickListener(listener);
		view.setImageDrawable(getResources().getDrawable(drawable));
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Right-hand twin of setHeaderLeftButton: it hides the image variant, then sets the listener
	 * and text.
	 */
	protected void setHeaderRightButton(String buttomTitle, View.OnClickListener listener) {
		setRightImageVisibility(View.GONE);

		Button button = (Button) findViewById(R.id.header_right_button);
		button.setOnClickListener(listener);
		button.setText(buttomTitle);
		button.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as the two-argument overload, plus a background resource applied after the button is
	 * shown.
	 */
	protected void setHeaderRightButton(String buttomTitle, View.OnClickListener listener, int background) {
		setRightImageVisibility(View.GONE);

		Button button = (Button) findViewById(R.id.header_right_button);
		button.setOnClickListener(listener);
		button.setText(buttomTitle);
		button.setVisibility(View.VISIBLE);
	
		button.setBackgroundResource(background);
		
	}

	protected void setRightImageVisibility(int visible) {
		ImageButton view = (ImageButton) findViewById(R.id.header_right_image_button);
		view.setVisibility(visible);
	}

	protected void setRightButtonVisibility(int visible) {
		Button button = (Button) findViewById(R.id.header_right_button);
		button.setVisibility(visible);
	}

	/**
	 * The conversation id is passed as a string extra under this key. The receiving screen has to
	 * read the same key to get it.
	 */
	protected void launchLiveChatConversation(String conversationId) {

		Intent launchConversation = new Intent(this, LiveChatActivity.class);
		launchConversation
				.putExtra("CONVERSATION_INTENT_CONVERSATION_ID",
						conversationId);

		startActivity(launchConversation);

	}
	
	protected void launchFeedback() {
		// Implicit send intent of type text/plain with a recipient array and a fixed subject. If
		// no installed app handles it, startActivity throws ActivityNotFoundException.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
		    new String[]{"app-feedback@feedback.example"});

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");

		startActivity(emailIntent);
	}
	
	protected void launchNotifications() {

		Intent launchNotifications = new Intent(this,
				NotificationsActivity.class);

		startActivity(launchNotifications);
	}

	protected void launchInbox() {

		Intent launchInbox = new Intent(this, ChatHistoryActivity.class);

		startActivity(launchInbox);
	}
	
	protected void launchLanding(){
		
		Intent launchLanding = new Intent(this, LandingActivity.class);
		
		startActivity(launchLanding);
	}

	/**
	 * Returns true when the service has no instance, when the session is valid, or when it has
	 * expired but no target activity is set. Only an expired session with a target returns false.
	 * In that case the steps run in order: broadcast, build the intent, finish this screen, start
	 * the target.
	 */
	protected boolean checkSessionForTouchEvent() {
		boolean valid = true;
		if (MyTimeSDKService.getInstance() != null
				&& !MyTimeSDKService.getInstance().checkSession()) {

			if (MyTimeSDKService.getInstance()
					.getSessionExpirationTargetActivity() != null) {
				valid = false;

				Log.d(TAG, "Sending broadcast - session expiration");
				broadcastEndSessionEvent();

				Intent launchActivity = new Intent(this,
						MyTimeSDKService.getInstance()
								.getSessionExpirationTargetActivity());
				
				// NEW_TASK together with CLEAR_TOP lets the target start with the screens above it
				// in the task cleared, rather than on top of the finished screen.
				launchActivity
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				finish();
				
				startActivity(launchActivity);
			}
		}
		return valid;
	}
	

	/**
	 * Sends a fixed three-entry map (Source, Category, Event) describing a session timeout through
	 * EventBroadcastService.
	 */
	private void broadcastEndSessionEvent() {
		HashMap<String,String> eventMap = new HashMap<String,String>();
		eventMap.put("Source", "Session");
		eventMap.put("Category", "Navigation");
		eventMap.put("Event", "Session timeout");
		EventBroadcastService.broadcast(this, eventMap);		
	}
}
