// Stand-in written for this project: a plain replacement of the AdMob SDK's Ad (com.google.ads),
// which cannot be had. Only what the project calls is here.
package com.google.ads;

/**
 * An ad, as the listener's events name it (AdView is the only one).
 */
public interface Ad {
}
