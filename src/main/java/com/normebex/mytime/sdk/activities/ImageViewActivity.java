/*
 * Shows one image full screen. The URL in the IMAGE_VIEW_INTENT_URL extra is opened and decoded to
 * a Bitmap on an AsyncTask background thread, and the result is set on the image_view ImageView on
 * the main thread.
 */
package com.normebex.mytime.sdk.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.normebex.mytime.sdk.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the image of a chat message (extra "IMAGE_VIEW_INTENT_URL": an http(s) or file: URL) full screen.
 */
public class ImageViewActivity extends Activity {
	private static final String TAG = "ImageViewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... url) {
				// Any failure, including a missing extra (new URL(null) throws), is logged and
				// yields null, which leaves the ImageView empty.
				try {
					InputStream in = new URL(url[0]).openStream();
					try {
						// decodeStream returns null for data that is not an image.
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Throwable t) {
					Log.e(TAG, "Error loading image " + url[0] + ": " + t);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				((ImageView) findViewById(R.id.image_view)).setImageBitmap(image);
			}
		}.execute(getIntent().getStringExtra("IMAGE_VIEW_INTENT_URL"));
	}
}
