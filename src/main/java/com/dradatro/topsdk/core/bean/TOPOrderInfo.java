/*
 * Carries an order id and its secret exactly as given at construction; neither can change later.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * The order handed to a pay plugin. Plugins paid without a server order get an empty one.
 */
public class TOPOrderInfo implements Serializable {

    private String orderId;

    private String paySecret;

    /**
     * Leaves both values null; this is the empty order that plugins paid without a server order
     * get.
     */
    public TOPOrderInfo() {
    }

    public TOPOrderInfo(String orderId, String paySecret) {
        this.orderId = orderId;
        this.paySecret = paySecret;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaySecret() {
        return paySecret;
    }
}
