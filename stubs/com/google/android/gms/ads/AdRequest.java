// Stand-in for the ad request of Google's ad SDK, which no registry here serves: it carries no
// targeting and is only handed to the AdView stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
