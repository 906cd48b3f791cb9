/*
 * Server reply to the payment acknowledge request: the base result code and message, plus the
 * payment data.
 */
package com.dradatro.topsdk.billing.bean;

import com.dradatro.topsdk.core.bean.TOPBaseResults;

import java.io.Serializable;

/**
 * result
 */
public class TOPPayConfirmData extends TOPBaseResults implements Serializable {

    private TOPPayData data;

    public TOPPayData getData() {
        return data;
    }

    public void setData(TOPPayData data) {
        this.data = data;
    }
}
