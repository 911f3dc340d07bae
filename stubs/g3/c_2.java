// Stand-in for the mobile ads SDK's rewarded-ad load callback, under the name that TextingFragment
// uses: a is told that loading failed, b that the ad loaded.
package g3;

import ads.LoadAdError;

public abstract class c_2 {
    public abstract void a(LoadAdError loadAdError);

    public abstract void b(b_2 rewardedAd);
}
