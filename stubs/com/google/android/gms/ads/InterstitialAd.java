// Stands in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd. A plain local
// stand-in: there is no ad network here, so every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
// posted on the main looper as the real library reports its result, and the screens go on as they
// do when no ad comes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the request and the ad unit and always reports no fill; the library fetches an ad
     * over the network.
     */
    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        // No ad is ever loaded here, so there is nothing to show.
        Log.w("InterstitialAd", "show() called with no loaded ad (" + adUnitId + ")");
    }
}
