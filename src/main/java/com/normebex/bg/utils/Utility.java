/*
 * Converts dp to pixels and back by scaling with the display's densityDpi over the 160 dpi
 * baseline, truncating the result. At 480 dpi, 10 dp gives 30 px and 30 px gives 10 dp.
 */
package com.normebex.bg.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utility {


	public static int convertDp2Px(Context context, int dps){
		float scale = context.getResources().getDisplayMetrics().densityDpi;
		float pixels = dps * (scale / DisplayMetrics.DENSITY_DEFAULT);
		return (int)pixels;
	}

	public static int convertPx2Dp(Context context, int pixels){
		float scale = context.getResources().getDisplayMetrics().densityDpi;
		float dps = pixels / (scale / DisplayMetrics.DENSITY_DEFAULT);
		return (int)dps;
	}

}
