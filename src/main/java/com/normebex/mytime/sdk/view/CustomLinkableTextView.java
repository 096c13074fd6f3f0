/*
 * Adds tap handling for http and https URLs to the text already set on the view.
 * gatherLinksForText finds the URLs in a given string, locates each one in the displayed text and
 * wraps it in a ClickableSpan that reports the URL to the registered listener.
 */
package com.normebex.mytime.sdk.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView whose http(s) links call a listener when tapped.
 */
public class CustomLinkableTextView extends TextView {

	/**
	 * A URL runs from the scheme to the next whitespace, so trailing punctuation such as a period
	 * is part of it.
	 */
	private static final Pattern HTTP_URL = Pattern.compile("https?://\\S+");

	public enum LinkTypeEnum {
		HTTP_URL
	}

	public interface CustomLinkableTextViewListener {
		void onTextLinkClick(View textView, String clickedString, LinkTypeEnum linkType);
	}

	private CustomLinkableTextViewListener onTextLinkClickListener;

	public CustomLinkableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(CustomLinkableTextViewListener onTextLinkClickListener) {
		this.onTextLinkClickListener = onTextLinkClickListener;
	}

	/**
	 * Makes each http(s) URL of the given text, where the shown text holds it, a link to the listener.
	 */
	public void gatherLinksForText(String text) {
		SpannableString shown = new SpannableString(getText());
		int from = 0;
		Matcher matcher = HTTP_URL.matcher(text);
		while (matcher.find()) {
			final String url = matcher.group();
			int start = shown.toString().indexOf(url, from);
			if (start < 0) {
				continue;
			}
			from = start + url.length();
			shown.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					// The listener is read at tap time, so a listener set after gatherLinksForText
					// still receives the clicks.
					if (onTextLinkClickListener != null) {
						onTextLinkClickListener.onTextLinkClick(textView, url, LinkTypeEnum.HTTP_URL);
					}
				}
			}, start, from, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(shown);
	}
}
