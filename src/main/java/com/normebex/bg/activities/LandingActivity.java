/*
 * Drives the main landing screen: a set of icons (account, customer service, notifications, chat
 * history and, when the show_faqs resource is "true", FAQs) plus a slide-out menu drawer. onCreate
 * picks the layout, builds the drawer rows and wires the header buttons. Each icon click first
 * checks the SDK session and either re-logs in or opens its screen. Every resume and every
 * notification broadcast calls syncNotifications, which starts two tasks. Their listeners share
 * messageTotal and alertTotal, and the badge always shows their sum. The landing icons are
 * disabled while the drawer is open and enabled again when it closes.
 */
package com.normebex.bg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normebex.bg.adapter.MenuDrawerAdapter;
import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.tasks.AccountAsyncTask;
import com.normebex.bg.tasks.AutoLoginAsyncTask;
import com.normebex.bg.utils.DateUtils;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.bg.view.DrawerRow;
import com.normebex.mytime.sdk.view.MenuDrawerContainer;
import com.normebex.mytime.mobile.model.BadgeData;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.activities.FAQActivity;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.notification.NotificationReceiver;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.task.LogoutTask;
import com.normebex.mytime.sdk.task.RetrieveBadgeDataTask;
import com.normebex.mytime.sdk.task.RetrieveConversationsTask;
import com.normebex.mytime.sdk.task.RetrieveNotificationMessageListTask;
import com.normebex.mytime.sdk.task.RetrieveUnreadConversationsTask;
import com.normebex.mytime.sdk.view.DialogYesNo;
import com.cs.mobile.mytime_1_6.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements NotificationIntentListener so NotificationReceiver can call handleNotification, but
 * only between onResume (register) and onPause (unregister).
 */
public class LandingActivity extends BostonGlobeActivity implements NotificationReceiver.NotificationIntentListener
{
   public final String TAG = "LandingActivity"; 
        
   private ImageView customerServiceIcon;
   private ImageView notificationsIcon;
   private ImageView chatHistoryIcon;
   private ImageView accountIcon;

   private TextView badgeTextView;
   
   /**
    * Scratch object, replaced for each blast-scope message in updateBlastNotificationOnLocalDB
    * before it is inserted into the local store.
    */
   BlastNotificationMessage blastNotif;
   /**
    * Created in onCreate; holds the locally kept state of blast notifications, keyed by
    * notification guid.
    */
   BlastNotificationDAO blastNotificationDAO;
   
   private ListView listViewMenuDrawer;
   private MenuDrawerAdapter menuAdapter;
   private MenuDrawerContainer menuDrawer;
   /**
    * Static, so it is shared by every instance; createMenuDrawerContent replaces it on each
    * onCreate, and the list item click handler indexes it by position.
    */
   private static List<DrawerRow> drawers;
   
   /**
    * One handler shared by all four drawer rows; it picks the action by the row's menu id, and
    * unknown ids do nothing but close the menu.
    */
   private DrawerRow.DrawerRowAction drawerRowActionhandler = new DrawerRow.DrawerRowAction()
   {
      public void invokeDrawerMethod(int menuId)
      {
         if(menuId == R.id.li_menu_sign_out)
        	 logout();
         else if(menuId == R.id.li_menu_privacy_policy)
        	 launchPrivacyPolicy();
         else if(menuId == R.id.li_menu_terms_of_use)
        	 launchTermsOfService();
         else if(menuId == R.id.li_menu_feedback)
        	 launchFeedback();
         
         // Rows are tapped while the drawer is open, so this toggle closes it; the icons disabled
         // when the drawer opened are then re-enabled.
         menuDrawer.toggleMenu();
         enableLandingButtons();
      }
   };
      
   /**
    * Sent to FAQActivity as the "mytime_kb_type" extra.
    */
   private final String mytimeKbType = "small";
      
   /**
    * Unread message count from the last badge-data result; retrieveBadgeDataTaskListener replaces
    * it.
    */
   private int messageTotal = 0;
   /**
    * Count of unread notifications from the last list sync. Each listener updates its own total
    * and adds the other's last value, so either task may finish first.
    */
   private int alertTotal = 0;
   /**
    * Latest notification list. A non-empty result clears and refills it; a null or empty result
    * leaves the previous contents in place.
    */
   private List<NotificationMessage> notificationMessageList = new ArrayList<NotificationMessage>();

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      // Case-insensitive check of a string resource. The same check guards the FAQ views in
      // enable/disableLandingButtons, so those views are looked up only when this flag is "true".
      if(this.getString(R.string.show_faqs).equalsIgnoreCase("true"))
    	  setMenuDrawer((MenuDrawerContainer)getLayoutInflater().inflate(R.layout.landing_page_faqs, null));
      else
    	  setMenuDrawer((MenuDrawerContainer)getLayoutInflater().inflate(R.layout.landing_page, null));
    	  
      // Must come before createMenuDrawerContent, because renderListView finds lv_menu_drawer
      // through findViewById on this content view.
      setContentView(getMenuDrawer());
               
      createMenuDrawerContent();
      
      setHeaderTitle(getResources().getString(R.string.main_menu));
      setLeftButtonVisibility(View.INVISIBLE);
      
      this.setHeaderRightButton(this.getString(R.string.menu_sign_out),  new View.OnClickListener()
      {
         public void onClick(View v)
         {
            logout();
         }
      });
      
      findViewById(R.id.header_right_button).setBackgroundResource(R.drawable.states_header_right_button);
           
      this.setHeaderLeftImageButton(R.drawable.ic_hamburger, new View.OnClickListener()
      {
         public void onClick(View v)
         {
            // Toggles only when the drawer is settled CLOSED or OPEN; taps in any other state are
            // ignored. The icons are enabled before closing and disabled before opening.
            if(getMenuDrawer().getMenuCurrentState() == MenuDrawerContainer.MenuState.CLOSED || 
               getMenuDrawer().getMenuCurrentState() == MenuDrawerContainer.MenuState.OPEN)
            {
               if(getMenuDrawer().isMenuOpen())
                  enableLandingButtons();
               else
                  disableLandingButtons();
               
               getMenuDrawer().toggleMenu();
            }
         }
      });
      
      findViewById(R.id.header_left_image_button).setBackgroundResource(R.drawable.states_header_right_button);
      
      setupApi();
      
      customerServiceIcon = (ImageView) findViewById(R.id.iv_customer_service_icon);
      notificationsIcon = (ImageView) findViewById(R.id.iv_notifications_icon);
      chatHistoryIcon = (ImageView) findViewById(R.id.iv_chat_history_icon);
      accountIcon = (ImageView) findViewById(R.id.iv_my_account_icon);
      
      badgeTextView = (TextView) findViewById(R.id.tv_badge_label);
      // Stays hidden until a sync produces a non-zero total in updateNotificationsBadge.
      badgeTextView.setVisibility(View.INVISIBLE);
            
      accountIcon.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
        	// Each icon repeats this check. When the session is gone, reLogin runs instead, and a
        	// successful auto-login does not go on to open the tapped screen.
        	if(!MyTimeSDKService.getInstance().checkSession())
        		reLogin();
        	else
        		launchAccount();
         }
      });
      
      customerServiceIcon.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
        	if(!MyTimeSDKService.getInstance().checkSession())
        		reLogin();
        	else
        		launchConversation();
         }
      });
      
      notificationsIcon.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if(!MyTimeSDKService.getInstance().checkSession())
            	reLogin();
            else
            	launchNotifications();
         }
      });
      
      chatHistoryIcon.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if(!MyTimeSDKService.getInstance().checkSession())
            	reLogin();
            else
            	launchInbox();
         }
      });
      
      // Created here so it exists before onResume starts the first sync, which reads it in
      // updateBlastNotificationOnLocalDB.
      blastNotificationDAO  = new BlastNotificationDAO(this);

      // Besides enabling the icons, this applies the home-delivery rule that shows or hides the
      // account icon.
      enableLandingButtons();
      
      // Set to true on every creation of this screen, not only the first.
      SharedPreferencesHelper.setValue(this, getString(R.string.sdk_enterprise_prefs_first_login), true);
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }
   
   protected void launchPrivacyPolicy() 
   {
	   Intent launchPrivacyPolicy = new Intent(this, PrivacyPolicyActivity.class);
	   startActivity(launchPrivacyPolicy);
   }
   
   protected void launchTermsOfService()
   {
	   Intent launchTermsOfServiceActivity = new Intent(this, TermsOfServiceActivity.class);
	   startActivity(launchTermsOfServiceActivity);
   }
   
   @Override
   protected void launchFeedback() 
   {
	   // Plain-text ACTION_SEND with a fixed recipient and subject; the user picks the app that
	   // sends it.
	   Intent emailIntent = new Intent(Intent.ACTION_SEND);
	   emailIntent.setType("text/plain");
	   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@support.example"});
	   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
	   startActivity(emailIntent);
   }
   
   /**
    * Runs LogoutTask and returns true only when the task reports no error message; in that case it
    * also resets the API session timestamp to 0.
    */
   public boolean endSession()
   {
       boolean retValue = false;
       
       LogoutTask logoutTask = new LogoutTask(this);
       logoutTask.execute();
       
       if(logoutTask.getErrorMessage() == null)
       {
          MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0);
          retValue = true;
       }
       
       return retValue;
   }

   private void logout()
   {
	   // Ends the SDK session, clears the stored login values, opens LoginActivity and finishes
	   // this screen so Back does not return to it.
	   MyTimeSDKService.getInstance().endSession(this);

	   SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_keep_signed_in), true);
      // Defaults to true when the preference has never been set.
      boolean haveHomeDeliveryChecked = SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_have_home_delivery), true);
      
      // Writes back the home-delivery flag read above together with null, empty and false values
      // for the other stored fields.
      LoginActivity.savePreferences(this, null, null, "", "", false, haveHomeDeliveryChecked);
      
      Intent intent = new Intent(this,LoginActivity.class);
      startActivity(intent);
      finish();
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      
      // Registers while visible. The sync on every resume refreshes the badge after returning from
      // another screen.
      NotificationReceiver.addNotificationIntentListener(this);
      
      this.syncNotifications();
   }
   
   @Override
   public void onPause()
   {
      // Unregistered before super.onPause, so no sync is started from a broadcast while the screen
      // is paused.
      NotificationReceiver.removeNotificationIntentListener(this);
      super.onPause();
   }
   
   /**
    * Called just before the drawer opens, so icons and labels under the drawer cannot be tapped.
    */
   private void disableLandingButtons()
   {
	  findViewById(R.id.iv_chat_history_icon).setEnabled(false);
	  findViewById(R.id.iv_notifications_icon).setEnabled(false);
	  findViewById(R.id.iv_customer_service_icon).setEnabled(false);
	  findViewById(R.id.iv_my_account_icon).setEnabled(false);
	  
	  findViewById(R.id.customer_service_label).setEnabled(false);
	  findViewById(R.id.notifications_label).setEnabled(false);
	  findViewById(R.id.chat_history_label).setEnabled(false);
	  findViewById(R.id.my_account_label).setEnabled(false);	  
	  
	  if(this.getString(R.string.show_faqs).equalsIgnoreCase("true"))
	  {
		  findViewById(R.id.iv_faqs_icon).setEnabled(false);
		  findViewById(R.id.faqs_label).setEnabled(false);
	  }
   }
   
   private void enableLandingButtons()
   {
      findViewById(R.id.iv_chat_history_icon).setEnabled(true);
      findViewById(R.id.iv_notifications_icon).setEnabled(true);
      findViewById(R.id.iv_customer_service_icon).setEnabled(true);
      
      findViewById(R.id.customer_service_label).setEnabled(true);
      findViewById(R.id.notifications_label).setEnabled(true);
      findViewById(R.id.chat_history_label).setEnabled(true);
		
      if(this.getString(R.string.show_faqs).equalsIgnoreCase("true"))
      {
    	  findViewById(R.id.iv_faqs_icon).setEnabled(true);
    	  findViewById(R.id.faqs_label).setEnabled(true);
      }

      // Defaults to true. When it is false, the account icon is disabled and both the icon and its
      // label are made INVISIBLE, which keeps their space in the layout.
      boolean isHaveHomeDelivery = SharedPreferencesHelper.getBooleanValue(LandingActivity.this, getString(R.string.sdk_enterprise_prefs_have_home_delivery), true);
     
      findViewById(R.id.iv_my_account_icon).setEnabled(isHaveHomeDelivery);
      if(isHaveHomeDelivery)
      {
    	  findViewById(R.id.iv_my_account_icon).setVisibility(View.VISIBLE);

    	  findViewById(R.id.iv_my_account_icon).setEnabled(true);
    	  findViewById(R.id.my_account_label).setVisibility(View.VISIBLE);
    	  findViewById(R.id.my_account_label).setEnabled(true);
      }
      else
      {
    	  findViewById(R.id.iv_my_account_icon).setVisibility(View.INVISIBLE);
    	  findViewById(R.id.my_account_label).setVisibility(View.INVISIBLE);
      }
   }
   
   protected void launchAccount()
   {
      // The listener picks the target screen from the response. enablePayments equal to "N" in any
      // case opens AccountNoPaymentsActivity; any other value opens AccountActivity; a null
      // response only shows a toast.
      AccountAsyncTask accountTask = new AccountAsyncTask(this, getApi(), true)
      
      .setAccountAsyncTaskListener
      (new AccountAsyncTask.AccountAsyncTaskListener()
      {
         @Override
         public void handleEvent(AccountInfo messageResponse)
         {
            if(messageResponse != null)
            {
               Intent launchAccount;
               
               if(messageResponse.getEnablePayments().equalsIgnoreCase("N"))
                  launchAccount = new Intent(LandingActivity.this, AccountNoPaymentsActivity.class);
               else
                  launchAccount = new Intent(LandingActivity.this, AccountActivity.class);

               // The whole AccountInfo goes into the intent, which needs it to be Serializable or
               // Parcelable.
               launchAccount.putExtra("intent_payload_acct_info", messageResponse);
               startActivity(launchAccount);
            }
            else
            {
               Toast.makeText(LandingActivity.this,"Response is null.", Toast.LENGTH_SHORT).show();
            }
         }
      });
      
      accountTask.execute();
   }
   
   /**
    * Public with a single View parameter, the signature Android needs for a method named in a
    * layout onClick attribute.
    */
   public void launchFaqs(View v)
   {
      Intent launchFaqs = new Intent(this, FAQActivity.class);
      launchFaqs.putExtra("mytime_kb_type", mytimeKbType);
      startActivity(launchFaqs);
   }
   
   /**
    * A zero count hides the badge; any other value is shown as text. For example, 3 unread
    * notifications plus 2 messages shows "5".
    */
   private void updateNotificationsBadge(int badgeCount)
   {
      if(badgeCount == 0)
         badgeTextView.setVisibility(View.INVISIBLE);
      else
      {
         badgeTextView.setVisibility(View.VISIBLE);
         
         String badgeText = badgeCount + "";
         badgeTextView.setText(badgeText);
      }
   }
   @Override
   public void onBackPressed()
   {
	   // Back first closes an open drawer and re-enables the icons; only with the drawer closed
	   // does it finish the screen.
	   if(getMenuDrawer().isMenuOpen())
	   {
		   enableLandingButtons();
		   getMenuDrawer().toggleMenu();
	   }
	   else
		   finish();
   }
   
   /**
    * Looks up at most one conversation. If none exists, or its user state is "term" or "auto", a
    * new one is created. Otherwise the last message time decides: more than 48 hours old creates a
    * new one, and anything newer asks the user whether to reopen it.
    */
   private void launchOrReopenConversation()
   {
      if(!MyTimeSDKService.getInstance().checkSession())
      	reLogin();
      else
      {
          new RetrieveConversationsTask(this).setMaxReturn(1)
    	     .setRetrieveConversationsTaskEventListener(new RetrieveConversationsTask.RetrieveConversationsTaskEventListener()
    	     {
    	        @Override
    	        public void handleEvent(final Conversation[] conversations)
    	        {
    	           // A null result does nothing at all: no conversation is created and no message
    	           // is shown.
    	           if(conversations != null)
    	           {
    	        	  Log.d(TAG, "Retrieved conversation: " + conversations.length);
    	        	  
    	        	  // if conversation does not exist just create conversation and return
    	              if(conversations.length == 0)
    	              {
    	            	 HashMap<String, String> options = new HashMap<String, String>();
    	            	 options.put("CSMT_CONV_WORKFLOW", "Customer Service Menu");
    	            	 
    	            	 MyTimeSDKService.getInstance().createConversation(LandingActivity.this, options);
    	            	 
    	            	 return;
    	              }
    	              
    	              // if conversation exists and if terminated or if Automated
    	              // then we create a new conversation
    	              final Conversation conversation = conversations[0];
    	              if(conversation.getUserState().equals("term") || conversation.getUserState().equals("auto"))
    	              {
      	            	 HashMap<String, String> options = new HashMap<String, String>();
      	            	 options.put("CSMT_CONV_WORKFLOW", "Customer Service Menu");
      	            	 
      	            	 MyTimeSDKService.getInstance().createConversation(LandingActivity.this, options);

      	            	 return;                	            	  
    	              }
    	              
    	              // at this point we know that a conversation exists and it is not terminated
    	              
    	              // we check if it the last message has expired
	                  // if it has expired, we create a new conversation
	                  // otherwise we give the user the option to view the older one
	                  String lastMsgTstampStr = conversation.getLastMsgTstamp();
	                  
	                  try
	                  {
	                     // "Zulu" is the Java time zone alias for UTC. The shared formatter is set
	                     // to it so the last-message timestamp is read as UTC.
	                     TimeZone utc = TimeZone.getTimeZone("Zulu");
	                     AppConstants.sdfZuluMilli.setTimeZone(utc);  
	                     
	                     Date date  = AppConstants.sdfZuluMilli.parse(lastMsgTstampStr);
	                     // For example, a last message 50 hours ago creates a new conversation,
	                     // while one 2 hours ago shows the dialog.
	                     if(DateUtils.isOlderThan48Hours(date))
	                     {
	                    	 HashMap<String, String> options = new HashMap<String, String>();
	                    	 options.put("CSMT_CONV_WORKFLOW", "Customer Service Menu");
	                    	 
	                    	 MyTimeSDKService.getInstance().createConversation(LandingActivity.this, options);
	                     }
	                     else
	                     {
	                    	// we give the option to the user whether to open the conversation or create a new one.
	                        final DialogYesNo dialogYesNo = new DialogYesNo(LandingActivity.this);
	    					dialogYesNo.setMessageText(LandingActivity.this.getString(R.string.conv_route_option_msg));
	    					dialogYesNo.setTitleText(LandingActivity.this.getString(R.string.mytime_conversation_label));
	    					dialogYesNo.setYesButtonText(LandingActivity.this.getString(R.string.dialog_yesno_yes_btn_value));
	    					dialogYesNo.setNoButtonText(LandingActivity.this.getString(R.string.dialog_yesno_no_btn_value));

	    					dialogYesNo.setYesOnClickListener(new View.OnClickListener()
	    					{
	    						@Override
	    						public void onClick(View v)
	    						{
	    			        		   // Yes reopens by state. "app2agent" and "live" go to
	    			        		   // LiveChatActivity, and "auto" or "term" go to
	    			        		   // SelfServiceActivity, each with the conversation guid. Any
	    			        		   // other state only closes the dialog.
	    			        		   if(conversation.getUserState().equals("app2agent") || conversation.getUserState().equals("live"))
	    			        		   {
	    			        	          Intent conversationIntent = new Intent(LandingActivity.this, LiveChatActivity.class);
	    			        	          conversationIntent.putExtra("CONVERSATION_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
	    			        	          startActivity(conversationIntent);
	    			        		   }
	    			        		   else if(conversation.getUserState().equals("auto") || conversation.getUserState().equals("term"))
	    			        		   {
    						              Intent conversationIntent = new Intent(LandingActivity.this, SelfServiceActivity.class);
    						              conversationIntent.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
    						              startActivity(conversationIntent);	    			        			   
	    			        		   }
	    			        		   
	    			        		   dialogYesNo.dismiss();
	    						}
	    					}); // end dialogYesNo.setYesOnClickListener

	    			    	dialogYesNo.setNoOnClickListener(new View.OnClickListener()
	    			    	{
	    			    		@Override
	    			    		public void onClick(View v)
	    			    		{
	    		                	 // No always starts a fresh conversation with the same
	    		                	 // workflow option as the other create paths.
	    		                	 HashMap<String, String> options = new HashMap<String, String>();
	    		                	 options.put("CSMT_CONV_WORKFLOW", "Customer Service Menu");
	    		                	 
	    		                	 MyTimeSDKService.getInstance().createConversation(LandingActivity.this, options);	  
	    			    			 
	    			    			 dialogYesNo.dismiss();
	    			    		}
	    			    	}); // end dialogYesNo.setNoOnClickListener
	    			    	
	    			    	dialogYesNo.show();
	                     }
	                  } catch (Throwable e)
	                  {
	                     e.printStackTrace();
	                  }
    	           }
    	        }
    	     }).execute();
      }
   }
   
   /**
    * Always creates a new conversation with the "Customer Service Menu" workflow, without looking
    * up existing ones.
    */
   private void launchConversation()
   {
	 HashMap<String, String> options = new HashMap<String, String>();
	 options.put("CSMT_CONV_WORKFLOW", "Customer Service Menu");
	 
	 MyTimeSDKService.getInstance().createConversation(this, options);
   }
   
   /**
    * The intent's content is not read; any notification broadcast just triggers a full resync.
    */
   @Override
   public void handleNotification(Intent intent)
   {
   	Log.d(TAG, "received notification");

   	this.syncNotifications();
   }
   
   /**
    * Starts two independent tasks. The notification list feeds alertTotal, the badge data feeds
    * messageTotal, and the two can finish in either order.
    */
   public void syncNotifications()
   {
      new RetrieveNotificationMessageListTask(this)
         .setAllNotificationMessageListTaskListener(retrieveNotificationMessageListTaskListener)
         .execute();
      new RetrieveBadgeDataTask(this, false).setRetrieveBadgeDataTaskListener(retrieveBadgeDataTaskListener).execute();
   }

	public ListView getListViewMenuDrawer() {
		return listViewMenuDrawer;
	}
	
	public void setListViewMenuDrawer(ListView listViewMenuDrawer) {
		this.listViewMenuDrawer = listViewMenuDrawer;
	}

	public MenuDrawerAdapter getMenuAdapter() {
		return menuAdapter;
	}

	public void setMenuAdapter(MenuDrawerAdapter menuAdapter) {
		this.menuAdapter = menuAdapter;
	}

	public MenuDrawerContainer getMenuDrawer() {
		return menuDrawer;
	}

	public void setMenuDrawer(MenuDrawerContainer menuDrawer) {
		this.menuDrawer = menuDrawer;
	}

	public static List<DrawerRow> getDrawers() {
		return drawers;
	}

	public static void setDrawers(List<DrawerRow> drawers) {
		LandingActivity.drawers = drawers;
	}
	
	protected void createMenuDrawerContent() 
	{
		// The row order (sign out, privacy policy, terms of use, feedback) is also the adapter
		// position order used by the item click handler.
		drawers = new ArrayList<DrawerRow>();
		drawers.add(new DrawerRow(R.id.li_menu_sign_out, R.string.menu_sign_out, R.drawable.ic_sign_out, drawerRowActionhandler));
		drawers.add(new DrawerRow(R.id.li_menu_privacy_policy, R.string.menu_privacy_policy, R.drawable.ic_privacy_policy, drawerRowActionhandler));
		drawers.add(new DrawerRow(R.id.li_menu_terms_of_use, R.string.menu_terms_of_use, R.drawable.ic_terms_of_use, drawerRowActionhandler));
		drawers.add(new DrawerRow(R.id.li_menu_feedback, R.string.menu_feedback, R.drawable.ic_feedback, drawerRowActionhandler));
			
		renderListView();
	}
	
	/**
	 * Renders the Listview.
	 */
	protected void renderListView() {
		// Detaches the adapter from any previous list before the view is looked up again and given
		// a new adapter.
		if (getListViewMenuDrawer() != null) {
			getListViewMenuDrawer().setAdapter(null);
		}
		setListViewMenuDrawer((ListView) findViewById(R.id.lv_menu_drawer));
		getListViewMenuDrawer().requestFocus();
		setMenuAdapter(new MenuDrawerAdapter(this, getDrawers()));
		getListViewMenuDrawer().setAdapter(getMenuAdapter());
		getListViewMenuDrawer().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The click position maps directly to an index in the static drawers list, so that
		    	// list must match the adapter's rows.
		    	getDrawers().get(position).invokeDrawMethod();
	    }
	  });
	}
	
	/**
	 * Stores the message count, then shows it added to the last alertTotal. For example,
	 * alertTotal 2 and 4 messages gives a badge of 6.
	 */
	private RetrieveBadgeDataTask.RetrieveBadgeDataTaskListener retrieveBadgeDataTaskListener = new RetrieveBadgeDataTask.RetrieveBadgeDataTaskListener(){
		@Override
		public void handleEvent(BadgeData badgeData) {
			Log.d(TAG, "badgeData.getAlert():"+badgeData.getAlert());
			Log.d(TAG, "badgeData.getMessage():"+badgeData.getMessage());
			
			messageTotal = badgeData.getMessage();
			
	         updateNotificationsBadge(alertTotal + badgeData.getMessage());
		}
	};
	
	private RetrieveNotificationMessageListTask.RetrieveNotificationMessageListTaskListener retrieveNotificationMessageListTaskListener = new RetrieveNotificationMessageListTask.RetrieveNotificationMessageListTaskListener()
	   {
	      @Override
	      public void handleEvent(NotificationMessage[] results)
	      {
	         // A null or empty result leaves the list, alertTotal and the badge as they were.
	         if(results != null && results.length != 0)
	         {
	            if(LandingActivity.this.notificationMessageList.size() != 0)
	            	LandingActivity.this.notificationMessageList.clear();

	            for(int i = 0; i < results.length; i++)
	            	LandingActivity.this.notificationMessageList.add(results[i]);
	            
	            Log.d(TAG, "Total Notifications: " + LandingActivity.this.notificationMessageList.size());
	            
	            retrieveUnreadNotificationMessages();
	         }
	      }
	   };
	   
	   /**
	    * new Handler() binds to the looper of the calling thread; the runnable runs 100 ms later
	    * on that thread. It first merges the stored blast states and only then counts unread
	    * messages.
	    */
	   public void retrieveUnreadNotificationMessages()
	   {	      
	      Handler handler = new Handler();
	      handler.postDelayed(new Runnable()
	      {
	         @Override
	         public void run()
	         {
               if(LandingActivity.this.notificationMessageList != null)
               {
            	  updateBlastNotificationOnLocalDB();

            	  List<NotificationMessage> unReadMessageList = new ArrayList<NotificationMessage>();
                  for (NotificationMessage n : LandingActivity.this.notificationMessageList)
                  {
                      // Counts states equal to "unread" in any case. Blast messages have just
                      // taken their locally stored state, so a blast stored as read is not counted
                      // even if the server still says unread.
                      if(n.getNotificationState().equalsIgnoreCase("unread") && !n.getNotificationState().equalsIgnoreCase("archived"))
                      {
                    	  unReadMessageList.add(n);
                      }
                  }
                  
	              Log.d(TAG, "Unread Notifications: " + unReadMessageList.size());
	              // Replaced, not added to, so each sync gives a fresh count.
	              alertTotal = unReadMessageList.size();
	              updateNotificationsBadge(alertTotal + messageTotal);               
               }
	         }
	      }, 100);
	   }

	   private RetrieveUnreadConversationsTask.RetrieveUnreadConversationsTaskListener retrieveUnreadConversationsTaskListener = new RetrieveUnreadConversationsTask.RetrieveUnreadConversationsTaskListener()
	   {
	      @Override
	      public void handleEvent(Conversation[] unreadConversations)
	      {
	    	  updateNotificationsBadge(unreadConversations.length);
	      }
	   };
	   
	   /**
	    * Works in two passes over the current list. First, every blast-scope message whose guid is
	    * not yet stored is inserted with its current server state; rows already stored are not
	    * changed. Second, each blast message's state in memory is overwritten by the stored state
	    * with the same guid, compared case-insensitively. So once a guid is stored, the local
	    * state wins over the server's.
	    */
	   private void updateBlastNotificationOnLocalDB () {

		      if(notificationMessageList != null && notificationMessageList.size() != 0)
	            {
	               //Save blast messages to local DB. If not exist we create.
		            for (NotificationMessage n : notificationMessageList) 
				     {
		            	if(blastNotificationDAO != null && n.getNotificationScope() != null && n.getNotificationScope().equalsIgnoreCase("Blast"))
		            	{
		            		  blastNotif = new BlastNotificationMessage();
			            	  blastNotif.setNotificationGuid(n.getNotificationGuid());
			            	  blastNotif.setNotificationState(n.getNotificationState());

			            	  // Looks up rows by the "notificationGuid" column; a null or empty
			            	  // result means the guid is new and is inserted.
			            	  List<BlastNotificationMessage> blastNotifs = blastNotificationDAO.readAllWhere("notificationGuid", blastNotif.getNotificationGuid());
				                if (blastNotifs == null || blastNotifs.size() == 0) 
				                {
				                	blastNotificationDAO.create(blastNotif);}
		            	  }
				      }

			          // Then get the blast message status from local DB.
			          List<BlastNotificationMessage> blastNotifsInLocalDB = blastNotificationDAO.readAllAsc();
			          if (blastNotifsInLocalDB != null && blastNotifsInLocalDB.size() > 0) 
			          {
				            for (NotificationMessage n : notificationMessageList)
						      {
				            	if(blastNotificationDAO != null && n.getNotificationScope() != null && n.getNotificationScope().equalsIgnoreCase("Blast"))
				            	{
				            		for (BlastNotificationMessage blastNotif : blastNotifsInLocalDB)
				            		{	
				            			if(blastNotif.getNotificationGuid().equalsIgnoreCase(n.getNotificationGuid()))
				            				n.setNotificationState(blastNotif.getNotificationState());
				                    }
				            	}
				                
				                if(n.getNotificationState().equalsIgnoreCase("Archived"))
				                	continue;
				            }
			          }
	           }
	   }
	   
       /**
        * When keep-signed-in is set, auto-login is tried. A failed attempt opens LoginActivity and
        * finishes this screen, while a successful one does nothing further. Without the
        * preference, the login screen opens at once.
        */
       private void reLogin()
       {
          if (SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_keep_signed_in)))
          {
              new AutoLoginAsyncTask(this)
              .setAutoLoginAsyncListener(new AutoLoginAsyncTask.AutoLoginAsyncListener()
              {
                 @Override
                 public void handleEvent(boolean loggedIn)
                 {
                    if (!loggedIn)
                    {
          		      	  Intent launchLogin = new Intent(LandingActivity.this, LoginActivity.class);
          		          startActivity(launchLogin);
          		          LandingActivity.this.finish();
                    }
                 }
              }).execute();
          }
          else
          {
	   	    Intent launchLogin = new Intent(LandingActivity.this, LoginActivity.class);
            startActivity(launchLogin);
            finish();
        }
   }
}
