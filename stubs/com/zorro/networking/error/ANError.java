// Stand-in replacement (own code) for com.zorro.networking.error.ANError of the networking library
// that the SDK imports.
package com.zorro.networking.error;

/**
 * A failed request: no response, a non-2xx response (its body kept),
 * or a body that could not be parsed into the asked class.
 */
public class ANError extends Exception {

    private final String errorBody;

    public ANError(String errorBody, String message, Throwable cause) {
        super(message, cause);
        this.errorBody = errorBody;
    }

    /**
     * @return the response body text of a non-2xx response, else null
     */
    public String getErrorBody() {
        return errorBody;
    }
}
