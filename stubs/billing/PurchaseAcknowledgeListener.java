// Stand-in for Play Billing's acknowledge-purchase listener: told how an acknowledgement went.
package billing;

import com.android.billingclient.api.BillingResult;

public interface PurchaseAcknowledgeListener {
    void onPurchaseAcknowledged(BillingResult billingResult);
}
