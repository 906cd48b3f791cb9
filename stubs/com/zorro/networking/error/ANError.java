// Stand-in replacement (own code) for com.zorro.networking.error.ANError of the networking library
// that the SDK imports.
package com.zorro.networking.error;

/**
 * A failed request: no response (connectionError), a non-2xx response (responseFromServerError),
 * or a body that could not be parsed into the asked class (parseError).
 */
public class ANError extends Exception {

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(String errorDetail, int errorCode, String errorBody, String message, Throwable cause) {
        super(message, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /**
     * @return the HTTP status, or 0 when no response came
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the response body text of a non-2xx response, else null
     */
    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
