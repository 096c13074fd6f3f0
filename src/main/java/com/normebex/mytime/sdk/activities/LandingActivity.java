package com.normebex.mytime.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.BadgeData;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.notification.NotificationReceiver;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.task.RetrieveBadgeDataTask;
import com.normebex.mytime.sdk.task.RetrieveNotificationMessageListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Landing page with four entry icons. Its badge shows the server's message count plus the number
 * of unread notifications, and two separate tasks fill those two numbers.
 */
public class LandingActivity extends MyTimeActivity implements NotificationReceiver.NotificationIntentListener {
	
    public final String TAG = LandingActivity.class.getSimpleName();
    private ImageView customerServiceIcon, notificationsIcon, chatHistoryIcon, faqsIcon;
    private TextView badgeTextView;
    private int messageTotal = 0;
    private int alertTotal = 0;
    private List<NotificationMessage> notificationMessageList = new ArrayList<NotificationMessage>();
    private String mytimeKbType;
    BlastNotificationMessage blastNotif;
    BlastNotificationDAO blastNotificationDAO;

    private RetrieveBadgeDataTask.RetrieveBadgeDataTaskListener retrieveBadgeDataTaskListener = new RetrieveBadgeDataTask.RetrieveBadgeDataTaskListener() {
        @Override
        public void handleEvent(BadgeData badgeData) {
            Log.d(TAG, "badgeData.getAlert():" + badgeData.getAlert());
            Log.d(TAG, "badgeData.getMessage():" + badgeData.getMessage());
            messageTotal = badgeData.getMessage();
            // Both listeners recompute the sum from the two stored totals, so the badge is right
            // whichever task finishes first.
            updateNotificationsBadge(messageTotal + alertTotal);
        }

    };
    
    //to get notifications from server.
    private RetrieveNotificationMessageListTask.RetrieveNotificationMessageListTaskListener retrieveNotificationMessageListTaskListener = new RetrieveNotificationMessageListTask.RetrieveNotificationMessageListTaskListener() {
        @Override
        public void handleEvent(NotificationMessage[] notificationMessages) {

            // A null or empty response returns early, so the previous list and unread count stay
            // in place rather than dropping to zero.
            if (notificationMessages == null || notificationMessages.length == 0)
                return;

            if ( notificationMessageList.size() != 0){
                notificationMessageList.clear();
            }
            for (int i=0; i < notificationMessages.length; i++) {
                notificationMessageList.add(notificationMessages[i]);
            }
            Log.d(TAG, "Total Notifications: " + notificationMessageList.size());

            //call fetch unread messages task
            retrieveUnreadNotificationMessages();
        }
    };
    
    public void retrieveUnreadNotificationMessages() {

    	// new Handler() binds to the calling thread's Looper, so the count and badge update run on
    	// that thread 100 ms later.
    	Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            	if (notificationMessageList != null) {

            		//update local database with blast status
            		updateBlastNotificationOnLocalDB();

            		List<NotificationMessage> unReadMessageList = new ArrayList<NotificationMessage>();
            		for (NotificationMessage n : notificationMessageList) {

            			// Only messages whose state, after the local override, is "unread"
            			// (ignoring case) add to the alert total.
            			if (n.getNotificationState().equalsIgnoreCase("unread")) {
        					if (!n.getNotificationState().equalsIgnoreCase("archived")) {
	            				unReadMessageList.add(n);
        					}    					
            			}
            		}
            		Log.d(TAG, "Unread Notifications: " + unReadMessageList.size());
            		alertTotal = unReadMessageList.size();

            		updateNotificationsBadge(alertTotal + messageTotal);
           		
            	}           	
            }
        }, 100);

    }

    /**
     * Stores each blast-scope message whose guid is not yet in the local table, then copies the
     * stored state back onto the in-memory list. A row that already exists keeps its local state,
     * so the server state never overwrites it.
     */
    private void updateBlastNotificationOnLocalDB() {

    	if (notificationMessageList == null  
    			|| notificationMessageList.size() == 0){
			return;
		}



		for (NotificationMessage n : notificationMessageList) {
			//insert blast notification message if not exists on local db.
			if (blastNotificationDAO != null && n.getNotificationScope() != null && n.getNotificationScope().equalsIgnoreCase("Blast")){
				blastNotif = new BlastNotificationMessage();
				blastNotif.setNotificationGuid(n.getNotificationGuid());
				blastNotif.setNotificationState(n.getNotificationState());
				// Looks up by guid, so a message that is seen again is not inserted twice.
				List<BlastNotificationMessage> blastNotifs = blastNotificationDAO.readAllWhere("notificationGuid", blastNotif.getNotificationGuid());
				if (blastNotifs == null 
						|| blastNotifs.size() == 0) {
					blastNotificationDAO.create(blastNotif);
				}
			}
		}

		// This reads every row, including those created in the loop above.
		List<BlastNotificationMessage> blastNotifsInLocalDB = blastNotificationDAO.readAllAsc();
		if (blastNotifsInLocalDB != null && blastNotifsInLocalDB.size() > 0){
			for (NotificationMessage n : notificationMessageList) {

				if (blastNotificationDAO != null && n.getNotificationScope() != null && n.getNotificationScope().equalsIgnoreCase("Blast")) {

					for (BlastNotificationMessage blastNotif : blastNotifsInLocalDB) {
						//to update state from local db to notification messgae list
						if (blastNotif.getNotificationGuid().equalsIgnoreCase( n.getNotificationGuid())){ //it matched then show state from local db
							n.setNotificationState(blastNotif.getNotificationState());
						}
					}
				}
				if (n.getNotificationState().equalsIgnoreCase("Archived")) {
				}
			}
		} 
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
              
		this.setContentView(R.layout.landing_page);
		
		setHeaderTitle(getResources().getString(R.string.mytime_help_label));
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);
		
		customerServiceIcon = (ImageView) LandingActivity.this.findViewById(R.id.iv_customer_service_icon);
		notificationsIcon = (ImageView) LandingActivity.this.findViewById(R.id.iv_notifications_icon);
		chatHistoryIcon = (ImageView) LandingActivity.this.findViewById(R.id.iv_chat_history_icon);
		faqsIcon = (ImageView) LandingActivity.this.findViewById(R.id.iv_faqs_icon);
		
		//set initial values here for the badge.
		badgeTextView = (TextView) findViewById(R.id.tv_badge_label);
		// The badge stays hidden until a count arrives.
		badgeTextView.setVisibility(View.INVISIBLE);

        blastNotificationDAO = new BlastNotificationDAO(this);

		customerServiceIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LandingActivity.this.launchConversation();
			}
		});
		
		notificationsIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LandingActivity.this.launchNotifications();
			}
		});
		
		chatHistoryIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LandingActivity.this.launchInbox();
			}
		});
		
		faqsIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LandingActivity.this.launchFaqs();
			}
		});

        // The launching intent must carry a "mytime_kb_type" extra. The value "none" hides the FAQ
        // icon and its label, and any other value is passed on to FAQActivity.
        mytimeKbType = LandingActivity.this.getIntent().getExtras().getString("mytime_kb_type");
        if ( mytimeKbType.equals("none") ) {
            faqsIcon.setEnabled(false);
            faqsIcon.setVisibility(View.GONE);
            TextView faqsLabel = ((TextView) LandingActivity.this.findViewById(R.id.faqs_label));
            faqsLabel.setVisibility(View.GONE);
        }
	}
	
	protected void launchFaqs() {
        Intent launchFaqs = new Intent(this, FAQActivity.class);
        launchFaqs.putExtra("mytime_kb_type", mytimeKbType);
		startActivity(launchFaqs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override 
	 public void onResume() {
	        super.onResume();	     

	        //sync with server.
	        syncNotifications();

	        // The listener is registered only while resumed. The sync in onResume catches up on
	        // anything that arrived while paused.
	        NotificationReceiver.addNotificationIntentListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		NotificationReceiver.removeNotificationIntentListener(this);
	}
	
	/*
	 * Method to sync with server.
	 */
	protected void syncNotifications() {
		RetrieveNotificationMessageListTask retrieveNotificationMessageListTask = new RetrieveNotificationMessageListTask(this);
		retrieveNotificationMessageListTask.setAllNotificationMessageListTaskListener(retrieveNotificationMessageListTaskListener);
		retrieveNotificationMessageListTask.execute();
		new RetrieveBadgeDataTask(this, false).setRetrieveBadgeDataTaskListener(retrieveBadgeDataTaskListener).execute();
	}
	
	private void updateNotificationsBadge(int badgeCount) {
		// A count of zero hides the badge. INVISIBLE keeps its layout space, so the icons do not
		// shift.
		if (badgeCount == 0) {
			badgeTextView.setVisibility(View.INVISIBLE);
		} else {          
            
            badgeTextView.setVisibility(View.VISIBLE);
            String badgeText = "" + badgeCount;
            badgeTextView.setText(badgeText);                       
        }			
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	 /*
     * Launch a new conversation.
     */
	private void launchConversation() {
		
		HashMap<String,String> csmtParams = new HashMap<String,String>();
		// This workflow value is sent with every conversation started from this screen.
		csmtParams.put("CSMT_CONV_WORKFLOW", "Customer Service Menu");	
		
		MyTimeSDKService.getInstance().createConversation(this, csmtParams);
		
	}

    /*
     * When you receives a notification.
     */
	@Override
	public void handleNotification(Intent intent) {		
		// Every incoming notification triggers a full resync of both the list and the badge data.
		syncNotifications();		
	}

}
