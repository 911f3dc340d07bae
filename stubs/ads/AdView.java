// Stand-in for the mobile ads SDK's AdView: the banner view that the app creates.
package ads;

import android.content.Context;

public class AdView extends BannerAdView {
    public AdView(Context context) {
        super(context);
    }
}
