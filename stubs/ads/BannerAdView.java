// Stand-in for the mobile ads SDK's banner view: once loaded it shows a plain grey placeholder
// with the word "Ad", in the size that it was given.
package ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    private AdSize adSize;

    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * Ignored, while the SDK throws on loadAd without one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        setHeight((int) (adSize.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF212121);
        setText("Ad");
    }
}
