// Stand-in for the Facebook SDK's GraphRequest (com.facebook). No network: only "me" is answered,
// from the fields of the request's access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "me" (or "/me") with a token answers id, name, email and picture.data.url as far as the token
 * has them; a "fields" parameter narrows that to the fields it names (e.g.
 * "picture.width(200),name,id"). Without a token the error code is 2500, for another path 100.
 */
public final class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * The httpMethod is ignored, and unlike the SDK nothing is sent to the Graph API.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * The response reaches the callback on the main looper.
     */
    public void executeAsync() {
        // The response is built at once on the calling thread rather than fetched in the
        // background as the SDK does, and only the callback is posted.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(2500, "An active access token must be used"));
        }
        if (!"me".equals(graphPath) && !"/me".equals(graphPath)) {
            return new GraphResponse(null, new FacebookRequestError(100, "Unsupported path: " + graphPath));
        }
        String fields = parameters != null ? parameters.getString("fields") : null;
        JSONObject me = new JSONObject();
        try {
            if (wants(fields, "id")) {
                me.put("id", accessToken.getUserId());
            }
            if (wants(fields, "name")) {
                me.put("name", accessToken.name);
            }
            if (wants(fields, "email")) {
                me.put("email", accessToken.email);
            }
            if (wants(fields, "picture") && accessToken.pictureUrl != null) {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    /**
     * Without a fields list every field is answered; a field is named by the part before '.' or '{'.
     */
    private static boolean wants(String fields, String field) {
        // Without fields, every field is answered here, whereas the Graph API returns only id and
        // name for me by default.
        if (fields == null) {
            return true;
        }
        for (String requested : fields.split(",")) {
            if (requested.trim().split("[.{]", 2)[0].equals(field)) {
                return true;
            }
        }
        return false;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
