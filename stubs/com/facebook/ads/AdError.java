// Stand-in for Audience Network's AdError (audience-network-sdk is not served by Maven Central).
package com.facebook.ads;

/**
 * Why a load failed.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
