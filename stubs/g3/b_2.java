// Stand-in for the mobile ads SDK's rewarded ad, under the names that TextingFragment uses: a loads
// it (loaded, on the main thread), b sets its content callback, c shows it, hands a reward item to
// the listener and then tells the callback it was dismissed.
package g3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import ads.FullScreenContentCallback;

public class b_2 {

    public interface RewardListener {
        void onUserEarnedReward(a_2 rewardItem);
    }

    private FullScreenContentCallback callback;

    public static void a(Context context, String adUnitId, AdRequest request, c_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new b_2()));
    }

    public void b(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void c(Activity activity, RewardListener listener) {
        if (callback != null) {
            callback.onAdShown();
        }
        listener.onUserEarnedReward(new a_2());
        if (callback != null) {
            callback.onAdDismissed();
        }
    }
}
