/*
 * Request body for the server acknowledge call. TOPPaymentNetApi turns it into JSON with Gson, so
 * the field names become the JSON keys.
 */
package com.dradatro.topsdk.billing.bean;

import com.dradatro.topsdk.core.common.Constants;

import java.io.Serializable;

public class AcknowledgeParameters implements Serializable {

    /**
     * appId and channelType take the current Constants values when the object is built, not when
     * it is sent.
     */
    private String appId = Constants.appId;
    private String channelType = Constants.channelId;
    private String orderId;
    private String productId;
    private String type;
    private String productToken;

    public AcknowledgeParameters(String orderId, String productId, String type, String productToken) {
        this.orderId = orderId;
        this.productId = productId;
        this.type = type;
        this.productToken = productToken;
    }

}
