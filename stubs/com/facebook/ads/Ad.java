// Stand-in for Audience Network's Ad (audience-network-sdk is not served by Maven Central; no ad network here).
package com.facebook.ads;

/**
 * An ad, as handed to listener callbacks.
 */
public interface Ad {
}
