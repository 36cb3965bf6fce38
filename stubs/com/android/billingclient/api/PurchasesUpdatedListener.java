// Stand-in for the Play Billing 1.x interface com.android.billingclient.api.PurchasesUpdatedListener
// (the registry serves only the newer, incompatible billing API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
