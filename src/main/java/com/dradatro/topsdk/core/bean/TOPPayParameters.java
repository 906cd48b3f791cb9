/*
 * The three values are set only through the constructors and read through getters, so the request
 * cannot change after it is built.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * What the game asks to buy. The bridges parse it from the game's JSON, for example
 * {"productId":"gem_100","productName":"100 Gems","extra":"game-order-42"}; extra is the game's own
 * value, passed through to the server's order.
 */
public class TOPPayParameters implements Serializable {

    private String productId;

    private String productName;

    /**
     * May be null; it is handed on as it is, without being read or checked here.
     */
    private String extra;

    /**
     * Leaves every value null; it gives parsers an instance to fill.
     */
    public TOPPayParameters() {
    }

    public TOPPayParameters(String productId, String productName, String extra) {
        this.productId = productId;
        this.productName = productName;
        this.extra = extra;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtra() {
        return extra;
    }
}
