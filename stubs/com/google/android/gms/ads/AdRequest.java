package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request made by its Builder.
 */
public final class AdRequest {
    private AdRequest() {
    }

    /**
     * Stand-in for AdRequest.Builder.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
