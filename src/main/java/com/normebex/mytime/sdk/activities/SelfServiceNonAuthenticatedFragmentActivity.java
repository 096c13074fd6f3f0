/*
 * Hosts the self-service screen for users who have not signed in, inside a drawer layout whose
 * content frame receives the fragment supplied by MyTimeSDKService. onCreate builds the drawer and
 * its toggle first, then reads an optional pinned Conversation from the launching intent. It then
 * calls selectItem, which passes that conversation to the fragment as an argument and attaches the
 * fragment to the content frame. The drawer toggle and selectItem both write the shared
 * hideMenuItems flag and invalidate the options menu. The back key and the home button both close
 * the activity rather than stepping back through fragment history.
 */
package com.normebex.mytime.sdk.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.NavigationAdapter;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.fragments.SelfServiceFragment;
import com.normebex.mytime.sdk.model.DrawerItem;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import java.util.ArrayList;
import java.util.List;

public class SelfServiceNonAuthenticatedFragmentActivity extends ActionBarActivity {
	private static final String TAG = "SelfServiceNonAuthenticatedFragmentActivity";
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	
	private NavigationAdapter navigationAdapter;
	
	private String title;
	private Fragment fragment = null;
	private Fragment currentFragment;
 	
 	private ActionBarDrawerToggle drawerToggle;
	private Conversation conversation = null;
	
	private boolean hideMenuItems = false;

	private boolean forwardToConversation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.main);

		// Must run before selectItem, which uses the drawerToggle and drawerLayout that this
		// method sets up.
		setupNavigationDrawer();
		
		// The conversation has to be read before selectItem so it can be copied into the
		// fragment's arguments; without the extra, the fragment gets an empty Bundle.
		if (getIntent().hasExtra("CONVERSATION_INTENT_PINNING")) {
			conversation = (Conversation)getIntent().getSerializableExtra("CONVERSATION_INTENT_PINNING");
			Log.d(TAG, "CONVERSATION_INTENT_PINNING ");
		} else {
			Log.d(TAG, "no intent");
		}
		
		selectItem();
	}
	
	/** Swaps fragments in the main content view */
	public void selectItem() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// setActionBar returns the fragment itself, so this chained call both hands over this
		// activity's action bar and yields the fragment to show.
		fragment = ((SelfServiceFragment)MyTimeSDKService.getInstance().getFragment(AppConstants.FRAGMENT_TYPE_SELF_SERVICE)).setActionBar(this.getSupportActionBar());
		
		Bundle args = new Bundle();
		if (conversation != null) args.putSerializable("CONVERSATION_INTENT_PINNING", conversation);
		fragment.setArguments(args);

    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayUseLogoEnabled(true);
    	
    	getSupportActionBar().setDisplayShowTitleEnabled(true);
    	// With the indicator off, the toggle no longer consumes the home tap in
    	// onOptionsItemSelected, so home reaches the case that finishes the activity.
    	drawerToggle.setDrawerIndicatorEnabled(false);
    	
    	// Invalidating makes the framework rebuild the menu and call onPrepareOptionsMenu again
    	// after the flag change.
    	hideMenuItems = true;
    	supportInvalidateOptionsMenu();
		
		title = getString(R.string.cs_sdk_landing_page_label_customer_service);

		currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// If a fragment already fills the frame, for example when a drawer row calls this again,
		// it is swapped for the new one and the swap goes on the back stack; on first launch the
		// fragment is simply added.
		if (currentFragment != null) {
			fragmentManager.beginTransaction().remove(currentFragment).add(R.id.content_frame, fragment)
					.addToBackStack(null).commit();
		} else {
			fragmentManager.beginTransaction().add(R.id.content_frame, fragment).commit();
		}
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setSubtitle(null);
		drawerLayout.closeDrawer(drawerList);
	}
	
	/**
	 * Every row click rebuilds the same self-service fragment; the clicked position is ignored.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem();			
		}
	}

	protected void setupNavigationDrawer() {
		List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
		// The adapter is given an empty list, so the drawer starts with no rows.
		navigationAdapter = new NavigationAdapter(this, drawerItems);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
	
		drawerList.setAdapter(navigationAdapter);

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
    	
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.cs_sdk_landing_page_label_customer_service, R.string.cs_sdk_landing_page_label_customer_service) {
			// Keeps hideMenuItems as it was when the drawer opened, so closing the drawer restores
			// it instead of leaving the menu hidden.
			private boolean preOpenMenu;
			
			public void onDrawerClosed(View view) {
				hideMenuItems = preOpenMenu;
				supportInvalidateOptionsMenu();
			}

			// Menu items stay hidden while the drawer is open; for example, a flag of false is
			// saved as false and set to true, and on close it goes back to false.
			public void onDrawerOpened(View drawerView) {
				preOpenMenu = hideMenuItems;
				hideMenuItems = true;
				supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);  
	}
	
	/**
	 * Ends the SDK session with this activity as its context, then closes the screen.
	 */
	public void signOut() {
		MyTimeSDKService.getInstance().endSession(this);		
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu()");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The toggle gets the first look at every item; only items it leaves unhandled reach the
	 * switch, and anything the switch does not match goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected() id: " + item.getTitle());

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			Log.d(TAG, "onOptionsItemSelected()-drawerToggle.onOptionsItemSelected");
			return true;
		}  else {
			// Handle your other action bar items...
			switch (item.getItemId()) {
			case android.R.id.home:
				Log.d(TAG, "onOptionsItemSelected() - home");
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d(TAG, "onPostCreate()");
		
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged()");

		// Pass any configuration change to the drawer toggles
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	public void setDrawerIndicatorEnabled(boolean drawerIndicatorEnabled){
		drawerToggle.setDrawerIndicatorEnabled(drawerIndicatorEnabled);
	}

	/**
	 * Only the drawer callbacks and selectItem change this flag here; the menu methods in this
	 * class do not read it.
	 */
	public boolean isHideMenuItems() {
		return hideMenuItems;
	}

	public void setHideMenuItems(boolean hideMenuItems) {
		this.hideMenuItems = hideMenuItems;
	}

	/**
	 * Back closes the activity outright instead of calling super, so back-stack entries added by
	 * selectItem are never popped by the back key.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		finish();
	}
	
	/**
	 * Removes the fragment most recently built by selectItem, not whatever findFragmentById
	 * returns; when none has been built, the empty transaction is still committed.
	 */
	public void removeCurrentFragment() {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		Fragment currentFrag = fragment;
		if (currentFrag != null) {
			Log.d(TAG, "currentFrag");
			t.remove(currentFrag);
		}

		t.commit();
	}
}
