/*
 * Value holder for one order. The six-argument constructor sets every field, the getters only read
 * them, and there are no setters. The no-arg constructor leaves revenue and quantity at 0 and the
 * strings null.
 */
package com.dradatro.topsdk.data.analytics;

import java.io.Serializable;

/**
 * An order or purchase for the analytics channels. The bridges parse it from the game's JSON, for
 * example {"revenue":0.99,"currency":"USD","quantity":1,"productId":"gem_100",
 * "orderId":"o-1","receiptId":"GPA.1234"}.
 */
public class TOPPurchaseData implements Serializable {

    /**
     * The amount paid as a double, for example 0.99 in the example above; TOPAnalyticEventUtils
     * passes its price here.
     */
    private double revenue;

    /**
     * ISO 4217 code, e.g. "USD".
     */
    private String currency;

    private int quantity;

    private String productId;

    private String orderId;

    /**
     * The store's order or receipt id.
     */
    private String receiptId;

    public TOPPurchaseData() {
    }

    /**
     * The arguments follow the field order; the sixth is the receipt id, which
     * TOPAnalyticEventUtils fills with the channel order id.
     */
    public TOPPurchaseData(double revenue, String currency, int quantity, String productId, String orderId, String receiptId) {
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
        this.productId = productId;
        this.orderId = orderId;
        this.receiptId = receiptId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getReceiptId() {
        return receiptId;
    }
}
