/*
 * Contract for a network client that reads account and payment settings and submits payments;
 * every call returns an AccountInfo or throws the request exception.
 */
package com.normebex.bg.api;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Payment;
import com.normebex.bg.model.Request;
import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;

public interface MyTimeBostonGlobeAPI {

    AccountInfo getAccountData(Request request) throws MyTimeRestAPIRequestException;

    AccountInfo getPayConfig(Request request) throws MyTimeRestAPIRequestException;

    /**
     * The payment calls take a Payment instead of a Request, but still return AccountInfo.
     */
    AccountInfo getPayNow(Payment request) throws MyTimeRestAPIRequestException;

    AccountInfo getPayMethod(Payment request) throws MyTimeRestAPIRequestException;

    // Getters and Setters
    void setUrl(String url);

    String getUrl();

}
