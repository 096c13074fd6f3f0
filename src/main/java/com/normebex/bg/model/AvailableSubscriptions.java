/*
 * One subscription offer for an account (cost, term and length), all kept as text and readable
 * only through getters.
 */
package com.normebex.bg.model;

public class AvailableSubscriptions implements java.io.Serializable {

    /**
     * Changing this value breaks reading instances serialized under the old value.
     */
    private static final long serialVersionUID = 621232823495728797L;

    private String cost;
    private String term;
    private String length;

    public String getCost() {
        return cost;
    }

    public String getTerm() {
        return term;
    }

    public String getLength() {
        return length;
    }

}
