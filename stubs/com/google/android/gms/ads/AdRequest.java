// Stand-in for the ads SDK's AdRequest: no registry serves the SDK and there is no ad service here.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error a load reports: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
