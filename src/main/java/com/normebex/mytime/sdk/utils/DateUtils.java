/*
 * Classifies a timestamp by its age relative to the device clock: under one hour, over 48 hours,
 * or strictly between. Each check subtracts the date from the current time in milliseconds and
 * returns false if anything throws.
 */
package com.normebex.mytime.sdk.utils;

import android.util.Log;

import java.util.Date;

public class DateUtils {
    /**
     * A null date throws inside the try and is logged, giving false; future dates give a negative
     * difference and count as within the hour.
     */
    public static boolean isWithinAnHour(Date lastMsgDate) {
        boolean result = false;

        try {
            long millSinceEpoch = (new Date()).getTime();

            if ((millSinceEpoch - lastMsgDate.getTime()) < 3600000) {
                result = true;
            }
            else {
                result = false;
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "Error parsing timestamp:  " + lastMsgDate + ": \n" + t);
        }

        return result;
    }
    public static boolean isOlderThan48Hours(Date lastMsgDate) {
        boolean result = false;
        try {
            long millSinceEpoch = (new Date()).getTime();

            if ((millSinceEpoch - lastMsgDate.getTime()) > 172800000) {
                result = true;
            }
            else {
                result = false;
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "Error parsing timestamp:  " + lastMsgDate + ": \n" + t);
        }
        return result;
    }

    public static boolean isOlderThan1HourButNot48Hours(Date lastMsgDate) {
        boolean result = false;
        try {
            long msSinceEpoch = (new Date()).getTime();

            long diff = (msSinceEpoch - lastMsgDate.getTime());

            // Both bounds are exclusive, so an age of exactly 3600000 ms or 172800000 ms is
            // reported by none of the three methods.
            if (diff < 172800000 && diff > 3600000) {
                result = true;
            }
            else {
                result = false;
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "Error parsing timestamp:  " + lastMsgDate + ": \n" + t);
        }

        return result;
    }

    /**
     * Declared last, but static initialization assigns it before any method above can log.
     */
    private static String TAG = "DateUtils";
}
