package com.normebex.mytime.mobile.model;

/**
 * The body posted by login(): the channel, API key and company guid, device details with the
 * device id, the SDK and app versions, and user attributes. It has only setters, so an instance is
 * built field by field and then sent for serialization. Any field left unset stays null.
 */
public class Login implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String channel;
	private String csApiKey;
	private String companyGuid;
	private String deviceMake;
	private String deviceModel;
	private String deviceVersion;
	private String deviceOS;
	private String deviceId;
	private String sdkVersion;
	private String appVersion;
	/**
	 * This array is stored as given, without copying, so changing it later also changes what the
	 * login sends.
	 */
	private UserAttrs[] userAttrs;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCsApiKey(String csApiKey) {
		this.csApiKey = csApiKey;
	}

	public void setCompanyGuid(String companyGuid) {
		this.companyGuid = companyGuid;
	}

	public void setDeviceMake(String deviceMake) {
		this.deviceMake = deviceMake;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setUserAttrs(UserAttrs[] userAttrs) {
		this.userAttrs = userAttrs;
	}

}
