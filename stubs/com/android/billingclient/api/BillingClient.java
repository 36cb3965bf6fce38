// Stand-in for the Play Billing 1.x class com.android.billingclient.api.BillingClient (the registry
// serves only the newer billing API, whose int-free callbacks the app does not use). There is no
// store here, so the client answers "unpaid": setup succeeds, no purchase is owned, and consuming
// reports ITEM_NOT_OWNED. Only a test may hand it owned purchases, through setOwnedPurchasesForTest.
// Results are delivered on the main thread, as the library does.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes of the 1.x API. */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> OWNED_FOR_TEST = new ArrayList<>();

    /** Test hook: the purchases the client reports as owned until they are consumed. */
    public static void setOwnedPurchasesForTest(List<Purchase> purchases) {
        synchronized (OWNED_FOR_TEST) {
            OWNED_FOR_TEST.clear();
            if (purchases != null) {
                OWNED_FOR_TEST.addAll(purchases);
            }
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Ready turns true at once and no store connection is made, so setup never fails or
        // disconnects here, unlike the library.
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> owned = new ArrayList<>();
        // Subscriptions always come back as an empty OK list in this stub; the library asks the
        // store.
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (OWNED_FOR_TEST) {
                owned.addAll(OWNED_FOR_TEST);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        int code;
        if (!ready) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            code = BillingResponse.ITEM_NOT_OWNED;
            synchronized (OWNED_FOR_TEST) {
                for (int i = 0; i < OWNED_FOR_TEST.size(); i++) {
                    if (OWNED_FOR_TEST.get(i).getPurchaseToken().equals(purchaseToken)) {
                        OWNED_FOR_TEST.remove(i);
                        code = BillingResponse.OK;
                        break;
                    }
                }
            }
        }
        final int responseCode = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The context is ignored, so unlike the library's builder a null context does not make
         * build() throw.
         */
        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
