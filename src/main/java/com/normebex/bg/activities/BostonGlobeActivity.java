package com.normebex.bg.activities;

import com.normebex.bg.api.MyTimeBGApiImpl;
import com.normebex.bg.api.MyTimeBostonGlobeAPI;
import com.normebex.mytime.sdk.activities.MyTimeActivity;
import com.cs.mobile.mytime_1_6.R;

/**
 * General Boston Globe Activity
 */
public abstract class BostonGlobeActivity extends MyTimeActivity {

    private MyTimeBostonGlobeAPI api;

    /**
     * Sets up the API for this activity.
     */
    protected void setupApi() {
        if (api == null) {
            api = new MyTimeBGApiImpl(getResources().getString(R.string.mytime_server_version));
            String apiUrl = getResources().getString(R.string.mytime_url);
            api.setUrl(apiUrl);
        }
    }

    /**
     * Gets the Boston Globe specific API
     */
    public MyTimeBostonGlobeAPI getApi() {
        return api;
    }
}
