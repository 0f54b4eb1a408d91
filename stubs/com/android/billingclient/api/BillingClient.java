// Stand-in for Play billing (not served; its service is the Play Store app, which is not here).
// The client's side: it talks to StoreStandIn and answers on the main looper, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.Collections;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not used.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library it turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play billing's build throws without a listener or without enablePendingPurchases; this
         * one builds with neither.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private interface Answer {
        void run() throws JSONException;
    }

    /** Answers on the main looper; a store fault answers ERROR through the flow's listener. */
    private void answer(final Answer answer) {
        // A JSONException from the store side is answered as ERROR through the purchases listener,
        // even for a query, consume or acknowledge, which the library answers through that call's
        // own listener.
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    answer.run();
                } catch (JSONException e) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
                }
            }
        });
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        answer(new Answer() {
            @Override
            public void run() {
                // Always reports OK at once; the library binds to the Play Store and can fail or
                // disconnect.
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener responseListener) {
        answer(new Answer() {
            @Override
            public void run() throws JSONException {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), StoreStandIn.purchases(skuType));
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        answer(new Answer() {
            @Override
            public void run() throws JSONException {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), StoreStandIn.details(params));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (params.skuDetails == null) {
            answer(new Answer() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null);
                }
            });
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        answer(new Answer() {
            @Override
            public void run() throws JSONException {
                Purchase paid = StoreStandIn.flow(params.skuDetails.getSku());
                if (paid == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(paid));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        answer(new Answer() {
            @Override
            public void run() throws JSONException {
                int code = StoreStandIn.consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE;
                responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        answer(new Answer() {
            @Override
            public void run() throws JSONException {
                int code = StoreStandIn.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }
}
