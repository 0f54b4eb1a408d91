/*
 * Tests GoogleInApp's purchase flows against a store whose catalog and purchases each test sets
 * through StoreStandIn; one in-app product and one subscription are registered before every test.
 * Results are the calls GoogleInApp sends to the native side, plus what the billing client still
 * reports as owned. ready runs init and then clears its calls, so a test sees only what its own
 * steps send.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.StoreStandIn;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingTest extends AppTestCase {
    @Before
    public void storeSellsGemsAndVip() throws JSONException {
        StoreStandIn.clear();
        StoreStandIn.addProduct(BillingClient.SkuType.INAPP, "gem_100", "100 Gems", "₩1,200");
        StoreStandIn.addProduct(BillingClient.SkuType.SUBS, "vip", "VIP", "₩5,900");
    }

    private static List<String> owned(String skuType) {
        final List<String> skus = new ArrayList<>();
        // The query answers through a listener that idle runs, so the list is filled by the time
        // it is returned. Each entry is the purchase's first SKU, marked when the purchase is
        // acknowledged.
        GoogleInApp.googleBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    skus.add(purchase.getSkus().get(0) + (purchase.isAcknowledged() ? " acknowledged" : ""));
                }
            }
        });
        idle();
        return skus;
    }

    private static void ready() {
        GoogleInApp.initInAppBillingService();
        idle();
        NativeCalls.calls.clear();
    }

    @Test
    public void initConsumesOwnedItemsAndReportsSubscriptions() throws JSONException {
        // A gem bought before start-up is reported to the game at init and then consumed, so it is
        // no longer owned afterwards.
        StoreStandIn.addPurchase("gem_100");
        GoogleInApp.initInAppBillingService();
        idle();
        assertTrue(GoogleInApp.isInAppReady());
        assertTrue(NativeCalls.calls.contains("InAppReady()"));
        // The purchase report is expected as the second call, with its JSON following the SKU.
        assertTrue(NativeCalls.calls.get(1).startsWith("ResponseInAppResult(true, gem_100, {"));
        assertEquals(Arrays.asList(), owned(BillingClient.SkuType.INAPP));

        ready();
        StoreStandIn.addPurchase("vip");
        GoogleInApp.inappHistorySub();
        idle();
        // Subscriptions are reported by SKU alone, and inappHistorySub sends nothing else.
        assertEquals(Arrays.asList("ResponseInAppSubs(vip)"), NativeCalls.calls);
    }

    @Test
    public void skuDetailsGivePricesOfWhatTheStoreSells() {
        ready();
        // A SKU the store does not sell gets no price call; the others come back in the order they
        // were asked.
        GoogleInApp.getSkuDetailList(new String[]{"gem_100", "vip", "not_sold"});
        idle();
        assertEquals(Arrays.asList("ResponseSkuPrice(gem_100, ₩1,200)", "ResponseSkuPrice(vip, ₩5,900)"), NativeCalls.calls);
    }

    @Test
    public void unpaidIsCancelledAndPaidIsReportedAndConsumed() {
        ready();
        // Details for gem_100 are fetched before buying. With no payment set up, the flow ends as
        // a cancel with empty fields.
        GoogleInApp.getSkuDetailList(new String[]{"gem_100"});
        idle();
        NativeCalls.calls.clear();
        GoogleInApp.requestBilling("gem_100", "order-1");
        idle();
        assertEquals(Arrays.asList("ResponseInAppResult(false, cancel, empty, empty)"), NativeCalls.calls);

        NativeCalls.calls.clear();
        // payNextFlow makes the next flow pay for gem_100. The single result must carry the
        // purchase JSON and a last field with no spaces, and the gem must be consumed afterwards.
        StoreStandIn.payNextFlow("gem_100");
        GoogleInApp.quickRequestBilling("gem_100", "order-2");
        idle();
        assertEquals(1, NativeCalls.calls.size());
        assertTrue(NativeCalls.calls.get(0).matches("ResponseInAppResult\\(true, gem_100, \\{.*\"productId\":\"gem_100\".*\\}, \\S+\\)"));
        assertEquals(Arrays.asList(), owned(BillingClient.SkuType.INAPP));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndReported() {
        ready();
        StoreStandIn.payNextFlow("vip");
        // A paid subscription is reported once. Because it is acknowledged rather than consumed,
        // the next init reports it again as a subscription.
        GoogleInApp.quickRequestBillingSubs("vip", "order-3");
        idle();
        assertEquals(1, NativeCalls.calls.size());
        assertTrue(NativeCalls.calls.get(0).startsWith("ResponseInAppResult(true, vip, {"));

        NativeCalls.calls.clear();
        GoogleInApp.initInAppBillingService();
        idle();
        assertTrue(NativeCalls.calls.contains("ResponseInAppSubs(vip)"));
    }
}
