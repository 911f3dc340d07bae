// Stand-in for the mobile ads SDK's FullScreenContentCallback: told when a full-screen ad shows,
// fails to show or is dismissed.
package ads;

public abstract class FullScreenContentCallback {
    public void onAdShown() {
    }

    public void onAdFailedToShow(AdError adError) {
    }

    public void onAdDismissed() {
    }
}
