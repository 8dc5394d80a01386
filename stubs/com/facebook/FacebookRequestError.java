// Stand-in for the Facebook SDK's FacebookRequestError.
package com.facebook;

/**
 * Unlike the SDK's class, carries no error codes.
 */
public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
