/*
 * Set once through the constructor and only read afterwards.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * A paid purchase, as the pay callback gets it: the product ids, the SDK order id and the store's
 * own order id. The bridges send it to the engines as JSON with these field names.
 */
public class TOPPaymentData implements Serializable {

    private String productId;

    private String orderId;

    /**
     * Kept apart from orderId: orderId is the SDK's order, while this one is the id the paying
     * store gave the purchase.
     */
    private String channelOrderId;

    /**
     * Values are stored as given, nulls included; nothing is checked here.
     */
    public TOPPaymentData(String productId, String orderId, String channelOrderId) {
        this.productId = productId;
        this.orderId = orderId;
        this.channelOrderId = channelOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }
}
