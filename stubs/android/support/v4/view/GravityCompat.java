// Stand-in for android.support.v4.view.GravityCompat (support-v4 after r7): only START.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int START = Gravity.START;
}
