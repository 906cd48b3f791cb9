/*
 * Only getters and the default constructor, so the id and the secret stay null unless the fields
 * are written directly.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * The "data" of the server's create-order reply: the order id and the secret that signs this
 * order's acknowledge request.
 */
public class TOPOrderData implements Serializable {

    private String id;

    private String paySecret;

    public String getId() {
        return id;
    }

    public String getPaySecret() {
        return paySecret;
    }
}
