package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdSize. */
public enum AdSize {
    /**
     * Only one size; the SDK's AdSize is a class with several sizes.
     */
    BANNER_HEIGHT_50
}
