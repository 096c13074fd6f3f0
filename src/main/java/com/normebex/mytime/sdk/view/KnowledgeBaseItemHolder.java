/*
 * Mutable holder for an id string plus the question and answer text views.
 */
package com.normebex.mytime.sdk.view;

import android.widget.TextView;

public class KnowledgeBaseItemHolder {
	public String mId;
	public TextView mQuestion;
	public TextView mAnswer;
}
