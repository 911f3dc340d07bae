/*
 * Checks MainActivity's ad-removal purchase through BillingClient. It covers launching the flow
 * from the menu, a client that is not yet ready, and the results passed to onPurchasesUpdated. It
 * also checks the held purchase on resume, the consent flags behind the banner request, and the
 * interstitial when a screen closes. The isPurchaseMade preference and the ad container's
 * visibility are the outcome watched throughout.
 */
package com.synolio.basevoicemail.activities;

import static com.synolio.basevoicemail.activities.Screens.dialogText;
import static com.synolio.basevoicemail.activities.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.synolio.fart_sound_board.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Builds a purchase of one SKU in the given state, with a token derived from the SKU.
     */
    private static Purchase purchase(String sku, int state) {
        return new Purchase(List.of(sku), state, "token-" + sku);
    }

    private static View ads(MainActivity activity) {
        return activity.findViewById(R.id.adContainerView);
    }

    /**
     * Reads the private mInterstitialAd field by reflection, because the tests watch whether an
     * interstitial is held.
     */
    private static Object interstitial(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void removeAdvertsLaunchesAFlowThatComesBackUnpaid() {
        MainActivity activity = Screens.startReturning();
        activity.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.remove_the_adverts));
        Screens.idle();

        // Launching the flow records the item SKU, but with no purchase reported the flag stays
        // false and the ads stay visible.
        assertEquals(List.of(activity.getString(R.string.item_sku)), BillingClient.launchedSkus);
        assertFalse(prefs().getBoolean("isPurchaseMade", false));
        assertEquals(View.VISIBLE, ads(activity).getVisibility());
    }

    @Test
    public void aClientThatIsNotReadyConnectsAnew() {
        // The activity is only created, never started or resumed. The first startPurchase finds
        // the client not ready and shows the try-again message; after queued work runs, the second
        // launches exactly one flow.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        BillingClient.launchedSkus.clear();
        activity.startPurchase();
        assertEquals(activity.getString(R.string.unable_to_perfom_action_please_try_again), dialogText(R.id.txtMessage));
        Screens.idle();

        activity.startPurchase();
        Screens.idle();
        assertEquals(1, BillingClient.launchedSkus.size());
    }

    @Test
    public void purchaseUpdatesRemoveAdsOrExplainTheError() {
        MainActivity activity = Screens.startReturning();
        String sku = activity.getString(R.string.item_sku);
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK);

        // A pending purchase alone grants nothing; a list that also holds a purchased one sets
        // isPurchaseMade, acknowledges it and hides the ads.
        activity.onPurchasesUpdated(ok, List.of(purchase(sku, Purchase.PurchaseState.PENDING)));
        assertFalse(prefs().getBoolean("isPurchaseMade", false));
        assertEquals(View.VISIBLE, ads(activity).getVisibility());

        activity.onPurchasesUpdated(ok, List.of(purchase(sku, Purchase.PurchaseState.PENDING), purchase(sku, Purchase.PurchaseState.PURCHASED)));
        Screens.idle();
        assertTrue(prefs().getBoolean("isPurchaseMade", false));
        assertTrue(prefs().getBoolean("isPurchaseAcknowledged", false));
        assertEquals(View.GONE, ads(activity).getVisibility());

        // Already owned shows its message and queries again; that query finds no held purchase, so
        // isPurchaseMade goes back to false.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(activity.getString(R.string.already_purchased), dialogText(R.id.txtMessage));
        Screens.idle();
        assertFalse("the query again finds no purchase held", prefs().getBoolean("isPurchaseMade", true));

        // Any other response code, 6 here, gives the generic error message.
        activity.onPurchasesUpdated(new BillingResult(6), null);
        assertEquals(activity.getString(R.string.error_please_try_again), dialogText(R.id.txtMessage));
    }

    @Test
    public void resumeChecksTheHeldPurchase() {
        // A held remove_adverts purchase at start sets the flag and hides the ads. Once only
        // another SKU is held, the next resume clears the flag and shows the ads again.
        MainActivity activity = Screens.startReturning(purchase("remove_adverts", Purchase.PurchaseState.PURCHASED));
        assertTrue(prefs().getBoolean("isPurchaseMade", false));
        assertEquals(View.GONE, ads(activity).getVisibility());

        BillingClient.setHeldPurchases(List.of(purchase("another_item", Purchase.PurchaseState.PURCHASED)));
        activity.onResume();
        Screens.idle();
        assertFalse(prefs().getBoolean("isPurchaseMade", true));
        assertEquals(View.VISIBLE, ads(activity).getVisibility());
    }

    @Test
    public void consentDecidesTheBannerRequest() {
        MainActivity activity = Screens.startReturning();
        // Start sets the inEU and non_personalized consent flags, and the container gets one
        // banner; after a purchase, a new start adds no banner.
        assertTrue(prefs().getBoolean("inEU", false));
        assertTrue(prefs().getBoolean("non_personalized", false));
        assertEquals(1, ((ViewGroup) ads(activity)).getChildCount());

        prefs().edit().putBoolean("isPurchaseMade", true).apply();
        activity = Screens.start();
        assertEquals(0, ((ViewGroup) ads(activity)).getChildCount());
    }

    @Test
    public void closingAScreenShowsTheInterstitialUnlessPaid() throws Exception {
        MainActivity activity = Screens.startReturning();
        activity.findViewById(R.id.btnGetCall).performClick();
        Screens.idle();
        // Opening a screen leaves an interstitial loaded, and closing it uses it up. With the
        // purchase flag set before closing, the interstitial is kept and the screen still closes.
        assertNotNull(interstitial(activity));
        activity.endFragment("FRAG_GET_CALL");
        Screens.idle();
        assertNull(interstitial(activity));

        activity.findViewById(R.id.btnMakeCall).performClick();
        Screens.idle();
        prefs().edit().putBoolean("isPurchaseMade", true).apply();
        activity.endFragment("FRAG_IN_CALL");
        Screens.idle();
        assertNotNull(interstitial(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_IN_CALL"));
    }
}
