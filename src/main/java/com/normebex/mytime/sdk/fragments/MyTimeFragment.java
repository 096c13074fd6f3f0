package com.normebex.mytime.sdk.fragments;

import android.support.v4.app.Fragment;

/**
 * A screen of the SDK that an app hosts as a fragment (MyTimeSDKService.getFragment).
 */
public abstract class MyTimeFragment extends Fragment {

	public abstract int getMyTimeFragmentType();

}
