// Stand-in for appcompat-v7's android.support.v7.app.ActionBar: the setters the code calls, handed on to the
// framework's android.app.ActionBar of the activity (looked up on each call; nothing happens when it has none).
package android.support.v7.app;

import android.app.Activity;

/**
 * This class is concrete, unlike appcompat's abstract ActionBar.
 */
public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar bar() {
        return activity.getActionBar();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar() != null) bar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        if (bar() != null) bar().setDisplayUseLogoEnabled(useLogo);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        if (bar() != null) bar().setDisplayShowTitleEnabled(showTitle);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (bar() != null) bar().setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        if (bar() != null) bar().setTitle(title);
    }

    public void setTitle(int resId) {
        if (bar() != null) bar().setTitle(resId);
    }

    public void setSubtitle(CharSequence subtitle) {
        if (bar() != null) bar().setSubtitle(subtitle);
    }
}
