/*
 * Holds a read-only snapshot of a customer account: status and error fields, tip and payment
 * settings, billing dates and amounts, contact details, and the subscription offers open to the
 * account. Every field is private and has only a getter, and the class declares no constructor, so
 * values can reach an instance only through Java deserialization or reflection-based mapping.
 * Amounts, dates and the payments flag are kept as raw text, and callers must parse them.
 */
package com.normebex.bg.model;

public class AccountInfo implements java.io.Serializable {

    /**
     * Java serialization checks this value when it reads an instance, so changing it makes objects
     * serialized earlier fail to load.
     */
    private static final long serialVersionUID = 334368646375903690L;

    private String status;
    private String errorAction;
    private String errorMessage;
    private String errorTarget;
    private String offerTip;
    private String renewTip;
    /**
     * This is text, not a boolean, so callers compare its string value.
     */
    private String enablePayments;
    private String paymentTransferPhoneNumber;
    private String lastPayment;
    private String lastPaymentDate;
    private String pastDueAmount;
    private String expirationDate;
    private String paymentMethod;
    private String accountNumber;
    private String houseNumber;
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String email;
    private AvailableSubscriptions[] availableSubscriptions;

    public String getStatus() {
        return status;
    }

    public String getErrorAction() {
        return errorAction;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTarget() {
        return errorTarget;
    }

    public String getOfferTip() {
        return offerTip;
    }

    public String getRenewTip() {
        return renewTip;
    }

    public String getEnablePayments() {
        return enablePayments;
    }

    public String getPaymentTransferPhoneNumber() {
        return paymentTransferPhoneNumber;
    }

    public String getLastPayment() {
        return lastPayment;
    }

    public String getLastPaymentDate() {
        return lastPaymentDate;
    }

    public String getPastDueAmount() {
        return pastDueAmount;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the held array itself, not a copy, so changes made to its elements are seen by every
     * holder of this object; it is null when no offers were set.
     */
    public AvailableSubscriptions[] getAvailableSubscriptions() {
        return availableSubscriptions;
    }

}
