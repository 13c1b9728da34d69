// Stand-in for the ad SDK's PublisherAdRequest: carries nothing.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            // Builds an empty request. The SDK's builder also takes keywords, custom targeting and
            // extras.
            return new PublisherAdRequest();
        }
    }
}
