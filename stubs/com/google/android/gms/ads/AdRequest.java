// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served by Maven Central; no ad network here).
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
