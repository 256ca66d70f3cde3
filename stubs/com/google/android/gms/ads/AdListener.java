// Stands in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads is not
// served here). A plain local stand-in: only the callbacks the app overrides, each empty by default.
package com.google.android.gms.ads;

/**
 * Only three callbacks here; the Google Mobile Ads AdListener also has onAdOpened.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
