// Stand-in for the Facebook SDK's GraphResponse (com.facebook): a JSON body or an error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /**
     * Null when the request failed.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * Null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return error;
    }
}
