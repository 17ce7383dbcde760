// Stand-in for the ads SDK's AdRequest: no registry serves the SDK and there is no ad service here.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
