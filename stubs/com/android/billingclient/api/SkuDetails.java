// Stand-in for Play Billing's SkuDetails: the product that a purchase flow is launched for.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
