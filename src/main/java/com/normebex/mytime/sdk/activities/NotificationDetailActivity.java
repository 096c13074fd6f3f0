/*
 * Shows the notification message held in MyTimeRuntimeData: its subject, body, reformatted display
 * timestamp and an icon chosen by message type. For messages scoped "Blast", it hides the customer
 * service button and marks the matching stored row "Read" through BlastNotificationDAO. For other
 * messages, it starts RetrieveNotificationMessageDetailTask, whose listener copies its Boolean
 * result into a static flag read through isNotificationMessageOpen. Button handlers open
 * LiveChatActivity or close the screen.
 */
package com.normebex.mytime.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.task.RetrieveNotificationMessageDetailTask;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class NotificationDetailActivity extends MyTimeActivity {

	protected static final String TAG = NotificationDetailActivity.class.getSimpleName();

	private TextView subjectTextView;
    private TextView bodyTextView;
    private TextView dateTextView;
    private ImageView iconView;
    /**
     * Static, so one value is shared by every instance of this activity. It stays null until the
     * task listener first reports, so readers must allow for null.
     */
    private static Boolean isNotificationMessageOpen;
    
    BlastNotificationDAO blastNotificationDAO; 
    
    /**
     * Called back by the detail task with its result, which is stored as-is in the static flag.
     */
    private RetrieveNotificationMessageDetailTask.RetrieveNotificationMessageDetailTaskListener retrieveNotificationMessageDetailTaskListener = new RetrieveNotificationMessageDetailTask.RetrieveNotificationMessageDetailTaskListener() {
		
		@Override
		public void handleEvent(Boolean response) {
			setNotificationMessageOpen(response);
		}
		
	};



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail_layout);

		View mainView = findViewById(R.id.header_tab);

		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);
		
		// Find textview
		subjectTextView = (TextView) findViewById(R.id.notif_message_subject);
		bodyTextView = (TextView) findViewById(R.id.notif_message_body);
		dateTextView = (TextView) findViewById(R.id.notif_message_body_date);
		
		iconView = (ImageView) findViewById(R.id.item_icon);
		
		// Header title
		setHeaderTitle(getResources().getString(R.string.mytime_notifications_detail_label));
		
		
        // update the BLAST notification status
        NotificationMessage notificationMessage = MyTimeRuntimeData.getInstance().getNotificationMessage();
        // The scope match ignores case. A null message skips both the status update and all
        // filling of the views below.
        if(notificationMessage != null && notificationMessage.getNotificationScope() != null &&
        		notificationMessage.getNotificationScope().equalsIgnoreCase("Blast"))
        {
        	
        	View button = findViewById(R.id.alert_button_notif_detail_customerservice);
    		button.setVisibility(View.INVISIBLE);
    		
        	BlastNotificationMessage blastNotif = new BlastNotificationMessage();
        	blastNotif.setNotificationGuid(notificationMessage.getNotificationGuid());
        	blastNotificationDAO = new BlastNotificationDAO(this);
        	// Looks up stored rows by the message's guid and changes only the first match. With no
        	// match, nothing is written, but the DAO is still closed afterwards.
        	List<BlastNotificationMessage> blastNotifs = blastNotificationDAO.
        			readAllWhere("notificationGuid", blastNotif.getNotificationGuid());
        	if (blastNotifs != null && blastNotifs.size() > 0) {
        		blastNotif = blastNotifs.get(0);
        		blastNotif.setNotificationState("Read");
        		// The row's id must be non-null here, or unboxing it throws.
        		blastNotificationDAO.update(blastNotif.getId().longValue(), blastNotif);
        	}
        	blastNotificationDAO.close();
        } else if (notificationMessage != null) {
        	
        	// retrieve the notification detail
        	if (retrieveNotificationMessageDetailTaskListener != null) {
	    		new RetrieveNotificationMessageDetailTask(this).
	    		setNotificationMessageDetailTaskListener(retrieveNotificationMessageDetailTaskListener).execute();
	    	}
		}
		
		if(notificationMessage != null) {
			subjectTextView.setText(notificationMessage.getSubject());
			bodyTextView.setText(notificationMessage.getMessage());
			
			Date tmpDate = null;
			// If parsing fails, the exception is only printed and tmpDate stays null, so the date
			// view keeps its layout text. For example, a timestamp that does not fit sdfZuluMilli
			// leaves the date blank.
			try {
				tmpDate = AppConstants.sdfZuluMilli.parse(notificationMessage.getDisplayTstamp());
	    	} catch (ParseException e) {	    		
	    		e.printStackTrace();
	    	}
			
			if (tmpDate != null) {
				dateTextView.setText(AppConstants.sdfChat.format(tmpDate));
			}
			
			// getType() must be non-null or this throws. A type that is neither "notification" nor
			// "conversation" leaves the layout's default icon.
			if(notificationMessage.getType().equalsIgnoreCase("notification")){
        		iconView.setImageResource(R.drawable.ic_alert_read); //item_icon
        	}
        	else if(notificationMessage.getType().equalsIgnoreCase("conversation")){
        		iconView.setImageResource(R.drawable.ic_conversation_read);
        	}
		}
		
		// The header view gets a context menu, but onCreateContextMenu only defers to the
		// superclass and adds no items.
		registerForContextMenu(mainView);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	
	/**
	 * Returns null if no task has reported yet in this process.
	 */
	public static Boolean isNotificationMessageOpen() {
		return isNotificationMessageOpen;
	}

	public static void setNotificationMessageOpen(Boolean isNotificationMessageOpen) {
		NotificationDetailActivity.isNotificationMessageOpen = isNotificationMessageOpen;
	}
	
	public void customerServiceClickAction(View v){
		Intent launchLiveChatConversation = new Intent(this, LiveChatActivity.class);
		startActivity(launchLiveChatConversation);
	}
	
	/**
	 * Closes this screen and returns to the previous one on the back stack.
	 */
	public void okClickAction(View v){
		finish();
	}

}
