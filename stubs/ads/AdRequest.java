// Stand-in for the mobile ads SDK's AdRequest: an ad request with the extras for an ad network.
package ads;

import android.os.Bundle;

public class AdRequest {
    final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class AdRequestBuilder {
        private final Bundle networkExtras = new Bundle();

        public AdRequestBuilder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
