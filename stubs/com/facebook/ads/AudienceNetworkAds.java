// Stand-in for Audience Network's AudienceNetworkAds (audience-network-sdk is not served by Maven Central; no ad network here).
package com.facebook.ads;

import android.content.Context;

/**
 * SDK entry point; there is nothing to set up without an ad network.
 */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
