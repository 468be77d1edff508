// Stand-in for Google Mobile Ads AdRequest: an ad request; there is no ad service here to send it to.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The ad request succeeded, but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /** Test devices only matter to the ad service, which is not reachable here. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
