/*
 * Classifies a date by how far it lies behind the current clock, as under one hour, over 48 hours,
 * or strictly between the two. Each method subtracts the date's epoch milliseconds from now and
 * compares against constants. Any Throwable, such as a null date, is logged and makes the method
 * return false.
 */
package com.normebex.bg.utils;

import android.util.Log;

import java.util.Date;

public class DateUtils {

	private static String TAG = "DateUtils";

	/**
	 * Convenience method for message time parsing
	 * 
	 * @param lastMsgDate date of the last message
	 * @return true if the message is less than an hour old
	 */
	public static boolean isWithinAnHour(Date lastMsgDate) {		
		
		// Stays false if the subtraction throws, so a null date reads as not recent.
		boolean result=false;
		
		try{
			Date date = new Date();
			long currentMilliseconds = date.getTime(); 
    	    long lastMsgMilliseconds = lastMsgDate.getTime(); 
    	 
    	    long diffMilliseconds = currentMilliseconds-lastMsgMilliseconds;  		  		    	    
  
    	    long ONE_HOUR = 60*60*1000;  		    	     
  
    	    // Strict comparison; a date in the future gives a negative difference and also counts
    	    // as within the hour.
    	    if (diffMilliseconds < ONE_HOUR){
    	    	result=true;
    	    }		    	
		}
		catch(Throwable t){
			Log.e(TAG, "Error parsing timestamp: "+ " " + lastMsgDate + ": \n" + t);
		}
		
		return result;
	}
	
	public static boolean isOlderThan48Hours(Date lastMsgDate) {		
		
		boolean result=false;
		
		try{
			Date date = new Date();
			long currentMilliseconds = date.getTime(); 
    	    long lastMsgMilliseconds = lastMsgDate.getTime(); 
    	 
    	    long diffMilliseconds = currentMilliseconds-lastMsgMilliseconds;  		  		    	    
  
    	    // 48*60*60*1000 = 172,800,000 ms, small enough that the int multiplication cannot
    	    // overflow.
    	    long TWO_DAYS = 48*60*60*1000;  		    	     
  
    	    if (diffMilliseconds > TWO_DAYS){
    	    	result=true;
    	    }		    	
		}
		catch(Throwable t){
			Log.e(TAG, "Error parsing timestamp: "+ " " + lastMsgDate + ": \n" + t);
		}
		
		return result;
	}
	
	public static boolean isOlderThan1HourButNot48Hours(Date lastMsgDate) {		
		
		boolean result=false;
		
		try{
			Date date = new Date();
			long currentMilliseconds = date.getTime(); 
    	    long lastMsgMilliseconds = lastMsgDate.getTime(); 
    	 
    	    long diffMilliseconds = currentMilliseconds-lastMsgMilliseconds;
  
    	    long TWO_DAYS = 48*60*60*1000;  		    	 
    	    long ONE_HOUR = 60*60*1000; 
  
    	    // Both bounds are exclusive: at exactly 3,600,000 ms this method, isWithinAnHour and
    	    // isOlderThan48Hours all return false.
    	    if ((diffMilliseconds < TWO_DAYS) && (diffMilliseconds > ONE_HOUR)){
    	    	result=true;
    	    }		    	
		}
		catch(Throwable t){
			Log.e(TAG, "Error parsing timestamp: "+ " " + lastMsgDate + ": \n" + t);
		}
		
		return result;
	}


}
