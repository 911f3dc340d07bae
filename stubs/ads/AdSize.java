// Stand-in for the mobile ads SDK's AdSize: a banner's height in dp.
package ads;

import android.content.Context;

public class AdSize {
    final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** A banner in the standard banner height; the banner view fills its container's width. */
    public static AdSize getAdaptiveBannerSize(Context context, int width) {
        return new AdSize(50);
    }
}
