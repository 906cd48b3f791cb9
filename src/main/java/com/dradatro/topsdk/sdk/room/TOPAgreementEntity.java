/*
 * A plain holder that TOPAgreementDao builds and reads; its public fields are set here only by the
 * constructor.
 */
package com.dradatro.topsdk.sdk.room;

/**
 * One user's agreement state: whether the user agreed, and the ids of the agreements agreed to,
 * joined by commas.
 */
public class TOPAgreementEntity {

    public String userId;

    public boolean agreementChecked;

    /**
     * Can be null, as the ids column allows NULL.
     */
    public String agreementIds;

    public TOPAgreementEntity(String userId, boolean agreementChecked, String agreementIds) {
        this.userId = userId;
        this.agreementChecked = agreementChecked;
        this.agreementIds = agreementIds;
    }
}
