// Stand-in for the mobile ads SDK's rewarded-ad load callback: told how loading went.
package rewarded;

import ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdFailedToLoad(LoadAdError loadAdError);

    public abstract void onAdLoaded(RewardedAd rewardedAd);
}
