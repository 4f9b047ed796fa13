package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError. */
public class AdError {
    /**
     * Unlike Audience Network's AdError, this keeps only a message and no error code.
     */
    public static final AdError NO_FILL = new AdError("No fill");
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
