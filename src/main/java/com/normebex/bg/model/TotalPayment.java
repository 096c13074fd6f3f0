/*
 * Adds an offered tip and a total amount, both kept as strings, to Payment, and can copy the
 * payment fields into a plain Payment.
 */
package com.normebex.bg.model;

import java.io.Serializable;

public class TotalPayment extends Payment implements Serializable {

    private String offerTip;

    private String totalAmount;

    public String getOfferTip() {
        return offerTip;
    }

    public void setOfferTip(String offerTip) {
        this.offerTip = offerTip;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Builds a new Payment, sets locale and state data to empty strings instead of copying them,
     * and copies the session id and the listed card, term, cost, tip, donation and renewal fields;
     * offerTip and totalAmount are not carried over.
     */
    public Payment getPaymentObject() {
        Payment p = new Payment();
        p.setLocale("");
        p.setStateData("");
        p.setSessionGuid(getSessionGuid());
        p.setCardNumber(getCardNumber());
        p.setExpDate(getExpDate());
        p.setLength(getLength());
        p.setTerm(getTerm());
        p.setCost(getCost());
        p.setTip(getTip());
        p.setRenewTip(getRenewTip());
        p.setDonation(getDonation());
        p.setRenewDonation(getRenewDonation());
        p.setAutoRenewSubscription(getAutoRenewSubscription());
        return p;
    }

    @Override
    public String toString() {
        // Prints this class's two fields first, then appends the text from Payment's toString.
        return "TotalPayment{" +
                "totalAmount='" + totalAmount + '\'' +
                ", offerTip='" + offerTip + '\'' +
                "}" + super.toString();
    }
}
