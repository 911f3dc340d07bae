// Stand-in for the mobile ads SDK's rewarded ad: load answers loaded on the main thread, and show
// hands a reward item to the listener and then tells the content callback it was dismissed.
package rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import ads.FullScreenContentCallback;

public class RewardedAd {

    public interface RewardListener {
        void onUserEarnedReward(RewardItem rewardItem);
    }

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, RewardListener listener) {
        if (callback != null) {
            callback.onAdShown();
        }
        // Always rewards within show(), while the SDK rewards later, on completion.
        listener.onUserEarnedReward(new RewardItem());
        if (callback != null) {
            callback.onAdDismissed();
        }
    }
}
