/*
 * Two small helpers: a connectivity check through ConnectivityManager, and a read of a whole file
 * into a byte array.
 */
package com.normebex.mytime.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Utility {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isOnline(Activity activity, boolean showMessage) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static byte[] getFileBytes(File file) throws IOException {
		// The array is sized once from file.length(); if the stream ends early, the rest of the
		// array stays zero.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return bytes;
	}
}
