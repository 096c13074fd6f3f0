/*
 * Single-button message dialog: the constructor inflates dialog_ok on a transparent window dimmed
 * to .7, and the setters fill in the title, the message and the OK button's click handler.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;

public class DialogOk extends Dialog {

	public DialogOk(Context context) {
		super(context, 1);
		setContentView(R.layout.dialog_ok);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().getAttributes().dimAmount = .7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void setOkOnClickListener(android.view.View.OnClickListener listener) {
		// A view keeps one click listener, so each call replaces the one set before.
		findViewById(R.id.dialog_ok_btn).setOnClickListener(listener);
	}

	public void setMessageText(String text ) {
		TextView messageTextView = (TextView) findViewById(R.id.dialog_ok_message);
		messageTextView.setText(text);
	}

	public void setTitleText(String text ) {
		TextView titleTextView = (TextView) findViewById(R.id.dialog_ok_title);
		titleTextView.setText(text);
	}
}
