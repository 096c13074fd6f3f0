/*
 * Wraps a DatePicker layout in a transparent, dimmed dialog and lets the caller wire it up. The
 * constructor inflates the layout and caches the picker. The set and cancel buttons and the title
 * are looked up on every setter call, so they can be configured in any order once constructed.
 * Back presses go to an optional listener, and Dialog's default runs when none is set.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;

public class DialogDatePicker extends Dialog {

	private DatePicker datePicker;

	public DialogDatePicker(Context context) {
		super(context, 1);
		setContentView(R.layout.dialog_date_picker);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().getAttributes().dimAmount = .7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Cached once, so every getDatePicker call returns the same instance to read the chosen
		// date from.
		datePicker = (DatePicker) findViewById(R.id.datePicker);
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	public void setOkOnClickListener(android.view.View.OnClickListener listener) {
		findViewById(R.id.dialog_date_picker_set_btn).setOnClickListener(listener);
	}

	public void setCancelOnClickListener(android.view.View.OnClickListener listener) {
		findViewById(R.id.dialog_date_picker_cancel_btn).setOnClickListener(listener);
	}

	public void setTitleText(String text) {
		TextView title = (TextView) findViewById(R.id.dialog_date_picker_title);
		title.setText(text);
	}

	// ////////////////////////////////////////////////////////////////////////
	// PUBLIC INTERFACE METHODS
	// ////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// With a listener set, super is skipped, so the dialog stays open unless the listener
		// closes it.
		if (onBackPressedListener != null) {
			onBackPressedListener.onBackPressed();
		} else {
			// default behavior 
			super.onBackPressed();
		}
	}

	private OnBackPressedListener onBackPressedListener;

	public OnBackPressedListener getOnBackPressedListener() {
		return onBackPressedListener;
	}

	/**
	 * Passing null brings back the default back-key handling.
	 */
	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}


	public interface OnBackPressedListener {
		public void onBackPressed();
	}


}
