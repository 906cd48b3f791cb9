package com.dradatro.topsdk.core.room;

/**
 * One local pay row: an order whose purchase flow was launched and is not finished yet. It keeps
 * what a purchase that completes later (even after a restart) needs to be acknowledged: the
 * order's pay secret, and the product's price and currency for analytics.
 */
public class TOPPayEntity {

    public String orderId;

    public String secret;

    /**
     * Product ids joined with "&".
     */
    public String productId;

    public String skuType;

    public String currency;

    public double price;

    /**
     * The store's order id, known once the purchase succeeded.
     */
    public String channelOrderId;

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }
}
