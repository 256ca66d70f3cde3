// Stands in for Google Mobile Ads' com.google.android.gms.ads.AdRequest. A plain local stand-in:
// a request carries nothing here, it only names the error code a load without an ad reports.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The ad request succeeded but no ad came back (the value the real library uses). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Only build() here; the library's Builder also takes keywords and test devices.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
