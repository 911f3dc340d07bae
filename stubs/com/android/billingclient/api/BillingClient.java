// Stand-in for Play Billing's BillingClient, which no reachable registry serves. It is a store that
// answers unpaid: it connects at once, holds no purchases unless a test gives it some, finds every
// SKU asked for and takes no payment. Every answer comes on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import billing.AcknowledgeParams;
import billing.BillingSetupListener;
import billing.PurchaseAcknowledgeListener;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> heldPurchases = new ArrayList<>();

    /** For tests: the SKU of each purchase flow launched. */
    public static final List<String> launchedSkus = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** For tests: the purchases that this store holds from now on. */
    public static void setHeldPurchases(List<Purchase> purchases) {
        heldPurchases.clear();
        heldPurchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingSetupListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(heldPurchases);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Play Billing shows its purchase screen here, but this stub only records the SKU and
        // posts USER_CANCELED with null purchases.
        launchedSkus.add(params.skuDetails.sku);
        BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(canceled, null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgeParams params, PurchaseAcknowledgeListener listener) {
        mainHandler.post(() -> listener.onPurchaseAcknowledged(ok()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Play Billing throws here when no listener was set or pending purchases were not
            // enabled, but this stub builds anyway.
            return new BillingClient(listener);
        }
    }
}
