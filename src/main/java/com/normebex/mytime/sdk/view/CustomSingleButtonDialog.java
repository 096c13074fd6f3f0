/*
 * Shows a modal dialog with a title and a single labelled button whose click is passed to a
 * listener set by the caller. The listener is read at click time, so it can be attached after
 * construction through the chained setter. A button tag reaches it as the clicked view's tag.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;

public class CustomSingleButtonDialog extends Dialog {

	private CustomSingleButtonDialog instance;

	public CustomSingleButtonDialog(Context context, String title, String buttonText) {
		super(context, 1);
		// inflate the dialog layout
		setContentView(R.layout.dialog_custom_single_btn);
		
		// set the button text
		Button btn = (Button) findViewById(R.id.cs_sdk_custom_dialog_btn);
		btn.setText(buttonText);

		// set the title
		TextView titleTextView = (TextView) findViewById(R.id.cs_sdk_custom_dialog_title);
		titleTextView.setText(title);
		
		// dim the background to make the focus on the dialog
		dimBackground();

		findViewById(R.id.cs_sdk_custom_dialog_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the click does nothing and the dialog stays open. With a
				// listener, the dialog is dismissed before the callback runs.
				if (buttonOnClickListener != null) {
					CustomSingleButtonDialog.this.dismiss();
					buttonOnClickListener.onButtonClick(v);
				}
			}
		});
		
		// Keeps a reference to this dialog, which getInstance returns unchanged.
		instance = this;

	}

	protected void dimBackground() {
		// Same dimming as the archive dialog: a transparent window background and 70% dimming
		// behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().getAttributes().dimAmount = .7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private ButtonOnClickListener buttonOnClickListener;
	
	public CustomSingleButtonDialog setButtonOnClickListener(ButtonOnClickListener onClickListener) {
		this.buttonOnClickListener = onClickListener;
		return this;
	}
	
	public void setButtonTag(Object tag) {
		findViewById(R.id.cs_sdk_custom_dialog_btn).setTag(tag);
	}

	public interface ButtonOnClickListener {
		public void onButtonClick(View v);
	}
	
	public CustomSingleButtonDialog getInstance() {
		return instance;
	}
	
	
}
