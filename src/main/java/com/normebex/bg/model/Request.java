/*
 * Serializable set of four string values sent with each account call: locale, state data, session
 * id and geolocation.
 */
package com.normebex.bg.model;

import java.io.Serializable;

public class Request implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -1206600492926074503L;

    private String locale;

    private String stateData;

    private String sessionGuid;

    private String geolocation;

    // Getters and Setters
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getStateData() {
        return stateData;
    }

    public void setStateData(String stateData) {
        this.stateData = stateData;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    public String getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(String geolocation) {
        this.geolocation = geolocation;
    }
}
