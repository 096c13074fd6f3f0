// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (not in support-v4 r7):
// only getSupportActionBar(), which hands on to the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }
}
