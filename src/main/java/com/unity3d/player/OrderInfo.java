/*
 * Three strings set through setters, with no getters; Gson takes field names as JSON keys, so
 * these snake_case names are the keys Unity receives.
 */
package com.unity3d.player;

/**
 * A Google Play purchase as GooglePayUtil sends it to Unity, written with Gson.
 */
public class OrderInfo {
    private String receipt_data;
    private String transaction_id;
    private String product_id;

    public void setReceipt_data(String receipt_data) {
        this.receipt_data = receipt_data;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
