package com.normebex.mytime.sdk.common;

import android.util.Log;

import com.normebex.mytime.mobile.api.IMyTimeAPI;
import com.normebex.mytime.mobile.api.MyTimeAPISpringRestImpl;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.sdk.model.ChatMessage;
import com.normebex.mytime.sdk.model.NotificationMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Singleton capturing "in memory" runtime data.
 * 
 */
public class MyTimeRuntimeData implements Serializable {

	private static final long serialVersionUID = 5014805166273658891L;
	private static final String TAG = MyTimeRuntimeData.class.getSimpleName();

	private static final MyTimeRuntimeData instance = new MyTimeRuntimeData();

	private boolean calendarChangeSelected;
	private String apiKey;
	private String path;
	private String url;
	private String deviceId;
	private String sessionGuid;
	private String stateData;
	private String companyGuid;
	private String userGuid;
	private String conversationGuid;	
	private String currentState;
	private Date selectedDate;
	private List<ChatMessage> messageList;
	private Queue<Message> pulledMessages;
	private String deliveryIssueDateSelected;

	// Last picture, audio recording and chosen image from live chat.
	private String liveChatLastCapturedPic;
	private String liveChatLastAudioRecorded;
	private String liveChatLastChosenImage;
	private boolean internetConnected;
	private boolean signedOut = false;
	private String locale;
	private String location;
	private String notificationMessageGuid;
	private NotificationMessage notificationMessage;
	private boolean isNotificationUnreadView;
	private Map<String, String> historicEnteredValues ;
	//whether the splash screen should be shown
	private boolean showSplashScreen = true;
	private boolean landingPageBackButton = false;
	private boolean notificiationEnabled  = false;
	
	private IMyTimeAPI mytime;

	/**
	 * The constructor is private; use getInstance() to get the singleton.
	 * 
	 */
	private MyTimeRuntimeData() {
		messageList = new ArrayList<ChatMessage>();
		calendarChangeSelected = false;
		pulledMessages = new LinkedList<Message>();
		landingPageBackButton = false;
		locale = "en-US";
		notificiationEnabled = false;
		historicEnteredValues = new HashMap<String,String>();
		mytime = new MyTimeAPISpringRestImpl();
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlAndPath() {
		return (url + '/' + path);
	}
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public String getStateData() {
		return stateData;
	}

	public void setStateData(String sessionData) {
		this.stateData = sessionData;
	}
	public boolean isLandingPageBackButton() {
		return landingPageBackButton;
	}
	public void setLandingPageBackButton(boolean landingPageBackButton) {
		this.landingPageBackButton = landingPageBackButton;
	}

	public boolean isSignedOut() {
		return signedOut;
	}

	public void setSignedOut(boolean signedOut) {
		this.signedOut = signedOut;
	}

	public boolean isCalendarChangeSelected() {
		return calendarChangeSelected;
	}

	public void setCalendarChangeSelected(boolean calendarChangeSelected) {
		this.calendarChangeSelected = calendarChangeSelected;
	}

	public IMyTimeAPI getApi() {
		return mytime;
	}
	
	protected IMyTimeAPI createService() {
		if(mytime==null) {
			mytime = new MyTimeAPISpringRestImpl();
		}
		return mytime;
	}

	/**
	 * Returns the delivery issue date selected by the user.
	 */
	public String getDeliveryIssueDateSelected() {
		return deliveryIssueDateSelected;
	}

	/**
	 * Sets the delivery issue date selected by a user.
	 */
	public void setDeliveryIssueDateSelected(String deliveryIssueDateSelected) {
		this.deliveryIssueDateSelected = deliveryIssueDateSelected;
	}

	/**
	 * Holds messages pulled from the server.
	 */
	public Queue<Message> getPulledMessages() {
		return pulledMessages;
	}

	/**
	 * Sets the messages pulled from the server.
	 */
	public void setPulledMessages(Queue<Message> pulledMessages) {
		this.pulledMessages = pulledMessages;
	}

	/**
	 * Returns the last picture captured for uploading to server.
	 */
	public String getLiveChatLastCapturedPic() {
		return liveChatLastCapturedPic;
	}
	
	public boolean getNotificiationEnabled(){
		return notificiationEnabled;
	}

	/**
	 * Sets the last picture captured for uploading to server.
	 */
	public void setLiveChatLastCapturedPic(String liveChatLastCapturedPic) {
		this.liveChatLastCapturedPic = liveChatLastCapturedPic;
	}

	/**
	 * Returns the last audio recorded for uploading to server.
	 */
	public String getLiveChatLastAudioRecorded() {
		return liveChatLastAudioRecorded;
	}

	/**
	 * Sets the last audio recording for uploading to server.
	 */
	public void setLiveChatLastAudioRecorded(String liveChatLastAudioRecorded) {
		this.liveChatLastAudioRecorded = liveChatLastAudioRecorded;
	}

	/**
	 * Returns the last image picked from an image gallery for
	 * uploading to server.
	 */
	public String getLiveChatLastChosenImage() {
		return liveChatLastChosenImage;
	}

	/**
	 * Sets the last image picked from an image gallery for uploading
	 * to server.
	 */
	public void setLiveChatLastChosenImage(String liveChatLastChosenImage) {
		this.liveChatLastChosenImage = liveChatLastChosenImage;
	}

	/**
	 * Returns the held chat messages.
	 */
	public List<ChatMessage> getMessageList() {
		return messageList;
	}

	/**
	 * Sets the held chat messages.
	 */
	public void setMessageList(List<ChatMessage> messageList) {
		this.messageList = messageList;
	}

	/**
	 * Get the selected date.
	 */
	public Date getSelectedDate() {
		return selectedDate;
	}

	/**
	 * Set the selected date.
	 */
	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	/**
	 * Returns the showSplashScreen value.
	 */
	public boolean isShowSplashScreen() {
		return showSplashScreen;
	}

	/**
	 * Sets the showSplashScreen value.
	 */
	public void setShowSplashScreen(boolean showSplashScreen) {
		this.showSplashScreen = showSplashScreen;
	}

	/*
	 * @return the instance of MyTimeRuntimeData
	 */
	public static MyTimeRuntimeData getInstance() {
		return instance;
	}

	
	public String getCompanyGuid() {
		return companyGuid;
	}

	public void setCompanyGuid(String companyGuid) {
		this.companyGuid = companyGuid;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	
	public String getConversationGuid() {
		return conversationGuid;
	}

	public void setConversationGuid(String conversationGuid) {
		this.conversationGuid = conversationGuid;
	}
	
	public String getCurrentState() {
		return currentState;
	}
	
	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	public Map<String, String> getHistoricEnteredValues() {
		return historicEnteredValues;
	}

	public void update(Message messageResponse) {
		this.conversationGuid = messageResponse.getConversationGuid();
	}

	public String getNotificationMessageGuid() {
		return notificationMessageGuid;
	}

	public void setNotificationMessageGuid(String notificationMessageGuid) {
		this.notificationMessageGuid = notificationMessageGuid;
	}

	public NotificationMessage getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(NotificationMessage notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public boolean isNotificationUnreadView() {
		return isNotificationUnreadView;
	}

	public void setNotificationUnreadView(boolean isNotificationUnreadView) {
		this.isNotificationUnreadView = isNotificationUnreadView;
	}

	public void setNotificiationEnabled(boolean notificiationEnabled) {
		this.notificiationEnabled = notificiationEnabled;
		Log.d("me","notificiationEnabled: "+notificiationEnabled);
	}
	
	
}
// end MyTimeRuntimeData
