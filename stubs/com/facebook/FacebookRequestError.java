// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook): why a graph request failed.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    /**
     * This stub keeps the message but has no getErrorMessage, unlike the SDK.
     */
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
