/*
 * Collects a subscription purchase as a Request: the card details, the chosen offer's length, term
 * and cost, one-time and renewing tip and donation amounts, and the auto-renew choice. Each field
 * has a plain getter and setter pair with no checks, so empty or malformed values pass through
 * unchanged. Every value is text, and any parsing or formatting is left to whoever builds or sends
 * the object.
 */
package com.normebex.bg.model;

public class Payment extends Request implements java.io.Serializable {

    /**
     * Java serialization compares this value on read, so changing it makes previously serialized
     * payments unreadable.
     */
    private static final long serialVersionUID = 612699021855520595L;

    private String cardNumber;
    private String expDate;
    /**
     * Length, term and cost mirror the fields of an AvailableSubscriptions offer, so a chosen
     * offer can be copied over field by field.
     */
    private String length;
    private String term;
    private String cost;
    private String tip;
    private String renewTip;
    private String donation;
    private String renewDonation;
    /**
     * The auto-renew choice is text rather than a boolean, so its exact string value is what gets
     * sent.
     */
    private String autoRenewSubscription;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getRenewTip() {
        return renewTip;
    }

    public void setRenewTip(String renewTip) {
        this.renewTip = renewTip;
    }

    public String getDonation() {
        return donation;
    }

    public void setDonation(String donation) {
        this.donation = donation;
    }

    public String getRenewDonation() {
        return renewDonation;
    }

    public void setRenewDonation(String renewDonation) {
        this.renewDonation = renewDonation;
    }

    public String getAutoRenewSubscription() {
        return autoRenewSubscription;
    }

    public void setAutoRenewSubscription(String autoRenewSubscription) {
        this.autoRenewSubscription = autoRenewSubscription;
    }

}
