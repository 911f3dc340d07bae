// Stand-in for the mobile ads SDK's AdRequest. No ad network is asked, so extras for one change nothing.
package ads;

import android.os.Bundle;

public class AdRequest {

    public static class AdRequestBuilder {

        public AdRequestBuilder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
