/*
 * Modal dialog that shows the custom_progress layout on a transparent window and dims the content
 * behind to .7; the back key keeps Dialog's default handling.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.normebex.mytime.sdk.R;

public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context, 1);
		setContentView(R.layout.custom_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().getAttributes().dimAmount = .7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

}
