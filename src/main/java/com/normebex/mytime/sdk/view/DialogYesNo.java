/*
 * Two-choice confirmation dialog built on the dialog_yesno layout, with a transparent window
 * dimmed to .7. Callers set the title, the message, both button labels and one click listener per
 * button. Each setter finds its view by id on every call, so after construction they can be called
 * in any order.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;

public class DialogYesNo extends Dialog {

	public DialogYesNo(Context context) {
		super(context, 1);
		setContentView(R.layout.dialog_yesno);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().getAttributes().dimAmount = .7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void setYesOnClickListener(android.view.View.OnClickListener listener) {
		// The same view id is used by setYesButtonText, so the label and the listener can be set
		// independently.
		findViewById(R.id.dialog_yesno_yes_btn).setOnClickListener(listener);
	}
	
	public void setNoOnClickListener(android.view.View.OnClickListener listener) {
		findViewById(R.id.dialog_yesno_no_btn).setOnClickListener(listener);
	}

	public void setMessageText(String text ) {
		TextView messageTextView = (TextView) findViewById(R.id.dialog_yesno_message);
		messageTextView.setText(text);
	}

	public void setTitleText(String text ) {
		TextView titleTextView = (TextView) findViewById(R.id.dialog_yesno_title);
		titleTextView.setText(text);
	}
	
	public void setYesButtonText(String text) {
		// Replaces whatever label the layout gave the button.
		Button button = (Button) findViewById(R.id.dialog_yesno_yes_btn);
		button.setText(text);
	}
	
	public void setNoButtonText(String text) {
		Button button = (Button) findViewById(R.id.dialog_yesno_no_btn);
		button.setText(text);
	}

	
}
