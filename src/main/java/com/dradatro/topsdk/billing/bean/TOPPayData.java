/*
 * One flag with only a getter and no constructor argument, so an instance whose field nothing
 * writes reports false.
 */
package com.dradatro.topsdk.billing.bean;

import java.io.Serializable;

/**
 * The "data" of the acknowledge reply: whether the server accepted the purchase and marked the
 * order paid.
 */
public class TOPPayData implements Serializable {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
