// Stand-in replacement (own code) for com.zorro.networking.interfaces.ParsedRequestListener of the
// networking library that the SDK imports.
package com.zorro.networking.interfaces;

import com.zorro.networking.error.ANError;

/**
 * Answer of a request whose body is parsed into T. Called on the main looper.
 */
public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
