/*
 * Screen that shows a fixed web page in a WebView with JavaScript enabled, zoomed out, and closes
 * itself when the home menu item is chosen.
 */
package com.normebex.bg.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.cs.mobile.mytime_1_6.R;

public class TermsOfServiceActivity extends Activity {

    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);

        wv = (WebView) findViewById(R.id.wv_toscontent);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        // The address comes from getPageUrl, so a subclass can override that method to show a
        // different page on the same screen.
        wv.loadUrl(getPageUrl());
        // An initial scale of 50 shows the page at half size; together with the wide viewport set
        // above, a wide page fits the screen.
        wv.setInitialScale(50);
        wv.setVisibility(View.VISIBLE);
    }

    /** The page this screen shows. */
    protected String getPageUrl() {
        return "http://www.appmaker.example/mytime-user-agreement";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.terms_of_service, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tosi_menu_home:
                // Finishing closes this screen and returns to whichever one launched it; any other
                // item falls through to the default handling.
                finish();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }
}
