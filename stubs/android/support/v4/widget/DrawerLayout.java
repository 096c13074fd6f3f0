// Stand-in for android.support.v4.widget.DrawerLayout (support-v4 after r7), built on a FrameLayout:
// a child laid out with a horizontal layout_gravity (e.g. start) is a drawer; it starts closed (GONE) and, when
// open, is shown over the content. No sliding, no edge swipe, no shadow.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (horizontalGravity(((LayoutParams) child.getLayoutParams()).gravity) != 0) {
            child.setVisibility(GONE);
        }
    }

    /** The real one draws this shadow beside an open drawer; here an open drawer simply covers the content. */
    public void setDrawerShadow(int shadowResId, int gravity) {
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            if (listener != null) listener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) closeDrawer(drawer);
    }

    public void closeDrawer(View drawerView) {
        if (drawerView.getVisibility() == VISIBLE) {
            drawerView.setVisibility(GONE);
            if (listener != null) listener.onDrawerClosed(drawerView);
        }
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = horizontalGravity(((LayoutParams) child.getLayoutParams()).gravity);
            if (childGravity != 0 && childGravity == horizontalGravity(gravity)) return child;
        }
        return null;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer's gravity, else 0. */
    private int horizontalGravity(int gravity) {
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
    }
}
