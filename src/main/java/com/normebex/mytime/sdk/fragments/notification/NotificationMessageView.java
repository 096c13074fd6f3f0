/*
 * Renders one NotificationMessage as a list row: the subject, in bold when unread, then the detail
 * text, a formatted date and an icon chosen by type. Build rows with inflate, which casts the root
 * of notification_row to this class. setNotificationItem then fills the row's views and can be
 * called again when the row is reused.
 */
package com.normebex.mytime.sdk.fragments.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.model.NotificationMessage;

import java.text.ParseException;

/**
 * A row of the notification list (layout notification_row, whose root is this view).
 */
public class NotificationMessageView extends LinearLayout {

	private static final String TAG = "NotificationMessageView";

	public NotificationMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static NotificationMessageView inflate(ViewGroup parent) {
		return (NotificationMessageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
	}

	public void setNotificationItem(NotificationMessage message) {
		TextView subject = (TextView) findViewById(R.id.tv_notification_subject);
		subject.setText(message.getSubject());
		// The comparison ignores case and accepts null, so a null state shows normal weight.
		subject.setTypeface(null, "unread".equalsIgnoreCase(message.getNotificationState()) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) findViewById(R.id.tv_notification_detail)).setText(message.getMessage());
		String date = "";
		if (message.getDisplayTstamp() != null) {
			try {
				// The timestamp is parsed with sdfZuluMilli and reformatted with sdfChat; a null
				// or unparsable stamp leaves the date blank.
				date = AppConstants.sdfChat.format(AppConstants.sdfZuluMilli.parse(message.getDisplayTstamp()));
			} catch (ParseException e) {
				Log.e(TAG, "Error parsing timestamp: " + e);
			}
		}
		((TextView) findViewById(R.id.tv_notification_date)).setText(date);
		((ImageView) findViewById(R.id.iv_notification_icon)).setImageResource(
				"conversation".equalsIgnoreCase(message.getType()) ? R.drawable.ic_conversation_read : R.drawable.ic_alert_read);
	}

}
