// Stand-in replacement (own code) for com.zorro.networking.interfaces.OkHttpResponseAndParsedRequestListener
// of the networking library that the SDK imports.
package com.zorro.networking.interfaces;

import com.zorro.networking.error.ANError;

import okhttp3.Response;

/**
 * Answer of a request whose body is parsed into T, together with the OkHttp response (its status
 * and headers; the body is already read). Called on the main looper.
 */
public interface OkHttpResponseAndParsedRequestListener<T> {

    void onResponse(Response okHttpResponse, T response);

    void onError(ANError anError);
}
