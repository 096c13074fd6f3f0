/*
 * Modal dialog that shows the custom_no_progress layout on a transparent window over a lightly
 * dimmed screen, and refuses to close on the back key.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.WindowManager;

import com.normebex.mytime.sdk.R;

public class CustomNoProgress extends Dialog {

	private static final String TAG = "CustomNoProgress";
	public CustomNoProgress(Context context) {
		super(context, 1);
		setContentView(R.layout.custom_no_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// At .2 the content behind stays fairly visible, lighter than the .7 the sibling dialogs
		// use.
		getWindow().getAttributes().dimAmount = .2f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Only logs; because super is not called, the back key leaves the dialog showing.
		Log.d(TAG, "back pressed while showing dialog ... ignore");
	}


}
