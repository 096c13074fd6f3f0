/*
 * Builds a modal dialog that shows the given subject as its title and a fixed prompt, with an
 * archive button and a cancel button. The archive handler is read when the button is clicked, so a
 * listener attached after construction through the chained setter still applies. A tag set on the
 * archive button reaches that listener as the clicked view's tag. Both buttons close the dialog.
 */
package com.normebex.mytime.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;

public class CustomArchiveDialog extends Dialog {

	/**
	 * Tag for this class.
	 */
	private static String TAG = "CustomArchiveDialog";


	public CustomArchiveDialog(Context context, String ticketSubject) {
		super(context, 1);


		// inflate the dialog layout
		setContentView(R.layout.dialog_notification_archive);
		
		// set the title
		TextView title = (TextView) findViewById(R.id.dialog_notification_alert_title);
		title.setText(ticketSubject);
		
		// set the subject
		TextView subject = (TextView) findViewById(R.id.dialog_notification_alert_subject);
		subject.setText(context.getString(R.string.cs_sdk_dialog_archive_subject));
		
		// set archive button action
		Button archiveBtn = (Button) findViewById(R.id.dialog_archive_btn);
		archiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time. With none set, the click only logs and
				// the dialog still closes below.
				if (CustomArchiveDialog.this.archiveButtonOnClickListener != null) {
					Log.d(TAG, " executing archive.");
					CustomArchiveDialog.this.archiveButtonOnClickListener.onButtonClick(v);
				} else {
					Log.e(TAG, "error executing archive.");
				}
				// Runs whether or not a listener was set, so the dialog closes after the callback
				// returns.
				CustomArchiveDialog.this.dismiss();
			}
		});
		
		// set cancel button action
		Button cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomArchiveDialog.this.dismiss();
			}
		});

		// dim the background to make the focus on the dialog
		dimBackground();

	}

	protected void dimBackground() {
		// A transparent window background lets the layout's own shape show. A dim amount of 0.7
		// with FLAG_DIM_BEHIND darkens the screen behind the dialog to 70%.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().getAttributes().dimAmount = .7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	private ArchiveButtonOnClickListener archiveButtonOnClickListener;
	/**
	 * Returns this so the call can be chained, e.g. new CustomArchiveDialog(ctx,
	 * subject).setButtonOnClickListener(l).show().
	 */
	public CustomArchiveDialog setButtonOnClickListener(ArchiveButtonOnClickListener onClickListener) {
		this.archiveButtonOnClickListener = onClickListener;
		return this;
	}
	
	/**
	 * The tag goes on the archive button, which is the View passed to onButtonClick.
	 */
	public void setButtonTag(Object tag) {
		findViewById(R.id.dialog_archive_btn).setTag(tag);
	}

	public interface ArchiveButtonOnClickListener {
		public void onButtonClick(View v);
	}

	
}
