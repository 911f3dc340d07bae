// Stand-in for the mobile ads SDK's AdSize: a banner's width and height in dp.
package ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, in the standard banner height. */
    public static AdSize getAdaptiveBannerSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
