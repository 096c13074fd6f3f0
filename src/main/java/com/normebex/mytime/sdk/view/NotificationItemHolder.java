/*
 * Holds a notification row's date, subject and description views, its image and delete button,
 * plus a Conversation reference.
 */
package com.normebex.mytime.sdk.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Conversation;

public class NotificationItemHolder {
	public TextView dateTextView;
	public TextView subjectTextView;
	public TextView descriptionTextView;
	public ImageView imageView;
	public Button deleteButton;
	public Conversation conversation;
}
