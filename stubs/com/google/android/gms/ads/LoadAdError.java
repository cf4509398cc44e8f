// Stand-in for Google Mobile Ads' load error (play-services-ads is not served by Maven Central).
package com.google.android.gms.ads;

/**
 * A load error: a code and a message.
 */
public class LoadAdError {
    public final int code;
    public final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "code " + code + ": " + message;
    }
}
