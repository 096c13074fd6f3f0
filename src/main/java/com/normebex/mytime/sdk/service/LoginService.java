/*
 * Static checks for login form input that keep no state. The subscriber and non-subscriber checks
 * return booleans. The two validate methods return an error message, or null when the input
 * passes. StringUtils.isBlank treats null, empty and whitespace-only values as missing, and email
 * format is checked with Patterns.EMAIL_ADDRESS.
 */
package com.normebex.mytime.sdk.service;

import android.content.Context;
import android.util.Patterns;

import com.normebex.mytime.sdk.R;

import org.apache.commons.lang.StringUtils;

public class LoginService {

    public static final boolean isSubscriberInputValid(
            String accountNumber, String phoneNumber, String houseAptNumber, String emailAddress) {
        // The joined string only tests whether at least one of the two values is present. For
        // example, a blank account with phone "555" gives "555", which passes.
        String accountPhone = "";

        // Either accountNumber or phoneNumber needs to be provided
        if(!StringUtils.isBlank(accountNumber)){
            accountPhone += accountNumber;
        }
        
        if(!StringUtils.isBlank(phoneNumber)){
            accountPhone += phoneNumber;
        }
        
        // must pass accountNumber or phoneNumber, houseAptNumber and email
        return !StringUtils.isBlank(accountPhone)
                && !StringUtils.isBlank(houseAptNumber)
                && !StringUtils.isBlank(emailAddress);
    }

    public static final boolean isNonSubscriberInputValid(String emailAddress, String name) {
        return !StringUtils.isBlank(emailAddress) && !StringUtils.isBlank(name);
    }

    public static final String validateHomeDelivery(Context context, String phoneNumber, String houseAptNumber, String emailAddress, String name) {
        String errorMessage = null;

        // Blank fields are checked before format, so a blank email gets the required-fields
        // message, not the format message.
        if (areAnyFieldsBlank(phoneNumber, houseAptNumber, emailAddress, name)) {
            errorMessage = "All fields are required.";
        } else if (!isValidEmail(emailAddress)) {
            errorMessage = context.getResources().getString(
                    R.string.cs_sdk_invalid_email_format);
        }
        
        return errorMessage;
    }

    public static final String validateNonHomeDelivery(Context context, String emailAddress, String name) {
        String errorMessage = null;

        // The same order applies here: the required message wins over the format message for a
        // blank email.
        if (areAnyFieldsBlank(emailAddress, name)) {
            errorMessage = "Name and Email fields are required.";
        } else if (!isValidEmail(emailAddress)) {
            errorMessage = context.getResources().getString(
                    R.string.cs_sdk_invalid_email_format);
        }
        return errorMessage;
    }

    public static final boolean areAnyFieldsBlank(String... values) {
        // A null array or no arguments counts as no blank field, so this returns false.
        if(values != null && values.length > 0){
            for(String value : values){
                if(StringUtils.isBlank(value)){
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public static final boolean areAllFieldsBlank(String... values) {
        if(values != null && values.length > 0){
            for(String value : values){
                if(!StringUtils.isBlank(value)){
                    return false;
                }
            }
            
            return true;
        }
        
        // A null array or no arguments returns true, the opposite of areAnyFieldsBlank for the
        // same input.
        return true;
    }
    
    public static final boolean isValidEmail(String value) {
        // This guard keeps null away from Pattern.matcher, which would throw on it.
        if(StringUtils.isBlank(value)){
            return false;
        } else {
            // matches() requires the whole string to fit the pattern, so an address with extra
            // text around it fails.
            return Patterns.EMAIL_ADDRESS.matcher(value).matches();
        }
    }
}
