// Stand-in replacement (own code, over OkHttp 3.14 and Gson) for the com.zorro.networking library
// that the SDK imports; it is not served, and only the members the SDK calls are here.
package com.zorro.networking;

import android.content.Context;

import com.zorro.networking.common.ANRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point: holds the OkHttpClient every request goes through and starts request builders.
 */
public class AndroidNetworking {

    private static OkHttpClient client;

    /**
     * Timeouts in milliseconds set by setDynamicTimeout, or null while none are set.
     */
    private static int[] timeouts;

    private AndroidNetworking() {
    }

    /**
     * Keeps a client that is already set, otherwise starts with a plain OkHttpClient.
     */
    public static synchronized void initialize(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    /**
     * Replaces the client, e.g. with one whose interceptor sends the SDK's hosts to a local server.
     */
    public static synchronized void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Sets the timeouts, in milliseconds, of the requests built from now on.
     */
    public static synchronized void setDynamicTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        timeouts = new int[]{connectTimeout, readTimeout, writeTimeout};
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /**
     * The client for a request built now: the set client (a plain one if none was set), with the
     * timeouts of setDynamicTimeout when there are any.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        if (timeouts == null) {
            return client;
        }
        return client.newBuilder()
                .connectTimeout(timeouts[0], TimeUnit.MILLISECONDS)
                .readTimeout(timeouts[1], TimeUnit.MILLISECONDS)
                .writeTimeout(timeouts[2], TimeUnit.MILLISECONDS)
                .build();
    }
}
