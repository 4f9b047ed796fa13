package com.androidnetworking.error;

/** Stand-in for Fast Android Networking's ANError: why a request failed. */
public class ANError extends Exception {
    /**
     * Cause only; the library's ANError also gives a code, body and detail.
     */
    public ANError(Throwable cause) {
        super(cause);
    }
}
