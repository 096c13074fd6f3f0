/*
 * Lays out a side menu (the first child) and content (the second child), and slides the content
 * right to reveal the menu. toggleMenu starts a Scroller and posts AnimationRunnable on a Handler
 * every 16 ms. Each tick moves the content by the change in the scroller's X, then posts again
 * until the scroll ends. onMenuTransitionComplete then settles the state. onLayout and the
 * animation share currentContentOffset, so a relayout keeps the content where the animation left
 * it. Both children must exist by onAttachedToWindow.
 */
package com.normebex.mytime.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MenuDrawerContainer extends LinearLayout {

	@SuppressWarnings("unused")
	static final String TAG = "MenuDrawerContainer";

	// Indicates how long the menu animation would last
	private static final int menuAnimationDuration = 1000;

	// Time between position updates on the animation 
	private static final int menuAnimationPollingInterval = 16;

	// Primary views
	private View menu, content;

	// Menu and screen size ratio for different devices
	private int menuMdpiMargin = 100;
	/**
	 * Space on the right that the menu leaves uncovered. onAttachedToWindow switches to the 100 px
	 * margin when the declared menu width is 100 or less, which includes MATCH_PARENT (-1) and
	 * WRAP_CONTENT (-2).
	 */
	private int menuMargin = 250;

	/**
	 * Horizontal shift of the content in pixels: 0 when closed, the menu width when open.
	 */
	protected int currentContentOffset = 0;

	public enum MenuState { CLOSED, OPEN, CLOSING, OPENING }
	protected MenuState menuCurrentState = MenuState.CLOSED;

	// Handles the animation of the menu
	protected Scroller menuAnimationScroller = new Scroller(getContext(), new SmoothInterpolator());
	protected Runnable menuAnimationRunnable = new AnimationRunnable();
	protected Handler menuAnimationHandler = new Handler();

	public MenuDrawerContainer(Context context) {
		super(context);
	}

	public MenuDrawerContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressLint("NewApi") 
	public MenuDrawerContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		menu = getChildAt(0);
		content = getChildAt(1);

		if (100 >= menu.getLayoutParams().width) {
			menuMargin = menuMdpiMargin;
		}

		// The menu starts hidden. toggleMenu shows it before opening, and the end of a close hides
		// it again.
		menu.setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) calculateChildDimensions();

		// the children are placed in the container's own coordinates
		r -= l;
		b -= t;
		l = 0;
		t = 0;

		// The menu runs from the left edge to menuMargin short of the right. For example, a 1080
		// px container with a margin of 250 gives an 830 px menu.
		menu.layout(l, t, r - menuMargin, b);

		if (content != null) {
			content.layout(
					l + currentContentOffset,
					t,
					r + currentContentOffset,
					b
					);
		}
	}

	public void toggleMenu() {
		switch (menuCurrentState) {
		case CLOSED:
			menuCurrentState = MenuState.OPENING;

			menu.setVisibility(View.VISIBLE);
			// Scrolls X from 0 by the menu width over one second. calculateChildDimensions set
			// that width to the container width minus the margin.
			menuAnimationScroller.startScroll(0, 0, getMenuWidth(), 0, menuAnimationDuration);

			break;
		case OPEN:
			menuCurrentState = MenuState.CLOSING;

			// Animate the menu close
			menuAnimationScroller.startScroll(currentContentOffset, 0, -currentContentOffset, 0, menuAnimationDuration);
			break;
		// While OPENING or CLOSING the toggle is ignored, so a running animation is never
		// restarted.
		default:
			return;
		}

		menuAnimationHandler.postDelayed(menuAnimationRunnable, menuAnimationPollingInterval);
	}

	public boolean isMenuOpen() {
		boolean isMenuOpen = false;

		switch (menuCurrentState) {
		case OPEN:
		case OPENING:
			isMenuOpen = true;
			break;
		default:
			break;
		}

		return isMenuOpen;
	}

	public MenuState getMenuCurrentState() {
		return this.menuCurrentState;
	}

	// LOCAL HELPER METHODS AND OVERRIDES

	private int getMenuWidth() {
		return menu.getLayoutParams().width;
	}

	// Manually configure menu and content view dimensions
	private void calculateChildDimensions() {
		if (content != null && content.getLayoutParams() != null) {
			content.getLayoutParams().height = getHeight();
			content.getLayoutParams().width = getWidth();
		}

		// Overwrites any declared menu width, so the width check in onAttachedToWindow only sees
		// the value from the layout.
		menu.getLayoutParams().width = getWidth() - menuMargin;
		menu.getLayoutParams().height = getHeight();
	}

	private void adjustContentPosition(boolean isAnimationOngoing) {
		int scrollerOffset = menuAnimationScroller.getCurrX();

		// Only the change since the last tick is applied. With offset 300 and scroller X 420, the
		// content moves 120 px right and the offset becomes 420.
		content.offsetLeftAndRight(scrollerOffset - currentContentOffset);

		currentContentOffset = scrollerOffset;

		invalidate();

		if (isAnimationOngoing) {
			menuAnimationHandler.postDelayed(menuAnimationRunnable, menuAnimationPollingInterval);
		} else {
			onMenuTransitionComplete();
		}
	}

	private void onMenuTransitionComplete() {
		switch (menuCurrentState) {
		case OPENING:
			menuCurrentState = MenuState.OPEN;
			break;
		case CLOSING:
			menuCurrentState = MenuState.CLOSED;

			menu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}


	protected class AnimationRunnable implements Runnable {
		public void run() {
			boolean isAnimationOngoing = menuAnimationScroller.computeScrollOffset();

			adjustContentPosition(isAnimationOngoing);
		}
	}

	protected class SmoothInterpolator implements Interpolator {
		public float getInterpolation(float t) {
			// Quintic ease-out: (t-1)^5+1 maps 0 to 0 and 1 to 1. At t=0.5 it gives about 0.97, so
			// most of the travel happens early.
			return (float) Math.pow(t - 1, 5) + 1;
		}
	}

}
