/*
 * Sends four POST calls to the server, each to a fixed endpoint under a base url and a path
 * segment, and returns the reply as an AccountInfo. The path is fixed when the object is built,
 * but the url is read at each call, so setUrl must run first. For example, with url "u" and path
 * "p", getAccountData posts to "u/p/custom/acctinfo.json". If the url is unset, Java string
 * joining turns it into the text "null".
 */
package com.normebex.bg.api;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Payment;
import com.normebex.bg.model.Request;
import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.sdk.utils.HttpUtils;

public class MyTimeBGApiImpl implements MyTimeBostonGlobeAPI {

    /**
     * Set only through setUrl and read fresh by each request, so a change applies to later calls.
     */
    private String url;

    private String path;

    public MyTimeBGApiImpl(String path) {
        this.path = path;
    }

    @Override
    public AccountInfo getAccountData(Request request) throws MyTimeRestAPIRequestException {
        String requestUrl = getUrl() + "/" + path + "/custom/acctinfo.json";
        // Any MyTimeRestAPIRequestException from HttpUtils.post is passed to the caller unchanged.
        return HttpUtils.post(requestUrl, request, AccountInfo.class);
    }

    @Override
    public AccountInfo getPayConfig(Request request) throws MyTimeRestAPIRequestException {
        String requestUrl = getUrl() + "/" + path + "/custom/payconfig.json";
        return HttpUtils.post(requestUrl, request, AccountInfo.class);
    }

    @Override
    public AccountInfo getPayNow(Payment request) throws MyTimeRestAPIRequestException {
        // The payment endpoints take a Payment body rather than a Request, but they still return
        // AccountInfo.
        String requestUrl = getUrl() + "/" + path + "/custom/payment.json";
        return HttpUtils.post(requestUrl, request, AccountInfo.class);
    }

    @Override
    public AccountInfo getPayMethod(Payment request) throws MyTimeRestAPIRequestException {
        String requestUrl = getUrl() + "/" + path + "/custom/paymethod.json";
        return HttpUtils.post(requestUrl, request, AccountInfo.class);
    }

    // Getters and Setters
    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
