// Stand-in for Play billing (not served; its service is the Play Store app, which is not here).
// The store's side: it has no products and no purchases, and every billing flow is cancelled,
// until a test's own call adds a product, an owned purchase, or pays for the next flow of a product.
// Purchases are signed (SHA1withRSA) with a key made for the process.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StoreStandIn {
    private static final Map<String, String> productTypes = new LinkedHashMap<>();
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static final Set<String> paidNext = new HashSet<>();
    private static KeyPair signingKey;
    private static int orders;

    private StoreStandIn() {
    }

    /** A test's own call: the store sells this product. */
    public static synchronized void addProduct(String skuType, String sku, String title, String price) throws JSONException {
        productTypes.put(sku, skuType);
        products.put(sku, new JSONObject().put("productId", sku).put("type", skuType).put("title", title).put("price", price));
    }

    /** A test's own call: the user already owns this product (bought earlier, not consumed). */
    public static synchronized void addPurchase(String sku) throws JSONException {
        owned.add(order(sku));
    }

    /** A test's own call: the user pays in the next billing flow for this product. */
    public static synchronized void payNextFlow(String sku) {
        paidNext.add(sku);
    }

    /** A test's own call: back to an empty store. */
    public static synchronized void clear() {
        productTypes.clear();
        products.clear();
        owned.clear();
        paidNext.clear();
    }

    static synchronized List<SkuDetails> details(SkuDetailsParams params) throws JSONException {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku) && productTypes.get(sku).equals(params.skuType)) {
                found.add(new SkuDetails(products.get(sku).toString()));
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String skuType) throws JSONException {
        List<Purchase> found = new ArrayList<>();
        for (JSONObject order : owned) {
            if (skuType.equals(productTypes.get(order.getString("productId")))) {
                found.add(signed(order));
            }
        }
        return found;
    }

    /** The user's answer to a billing flow: the new purchase if paid, null if cancelled. */
    static synchronized Purchase flow(String sku) throws JSONException {
        if (!paidNext.remove(sku)) {
            return null;
        }
        JSONObject order = order(sku);
        owned.add(order);
        return signed(order);
    }

    static synchronized boolean consume(String purchaseToken) throws JSONException {
        JSONObject order = ownedOrder(purchaseToken);
        // Only one-time (in-app) products are consumable; a subscription stays owned.
        return order != null && BillingClient.SkuType.INAPP.equals(productTypes.get(order.getString("productId")))
                && owned.remove(order);
    }

    static synchronized boolean acknowledge(String purchaseToken) throws JSONException {
        JSONObject order = ownedOrder(purchaseToken);
        if (order == null) {
            return false;
        }
        order.put("acknowledged", true);
        return true;
    }

    private static JSONObject ownedOrder(String purchaseToken) throws JSONException {
        for (JSONObject order : owned) {
            if (order.getString("purchaseToken").equals(purchaseToken)) {
                return order;
            }
        }
        return null;
    }

    private static JSONObject order(String sku) throws JSONException {
        orders++;
        return new JSONObject().put("orderId", "GPA.0000-" + orders).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + orders + "-" + sku).put("acknowledged", false);
    }

    private static Purchase signed(JSONObject order) throws JSONException {
        String json = order.toString();
        try {
            if (signingKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
