package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing (app store, not available here): a fake store client that
 * answers UNPAID unless a test calls setPurchaseAnswerForTests, and reads its products from
 * the classpath resource /store-products.json.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while Play Billing's build refuses a client made without
         * enablePendingPurchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static int purchaseAnswer = BillingResponseCode.BILLING_UNAVAILABLE;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setPurchaseAnswerForTests(int responseCode) {
        purchaseAnswer = responseCode;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Always answers OK on a later looper turn, unlike Play Billing, which may answer with an
     * error or disconnect.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        // Products come from this classpath resource, not from the store.
        try (InputStream in = BillingClient.class.getResourceAsStream("/store-products.json")) {
            JSONArray products = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("products");
            Map<String, JSONObject> catalog = new HashMap<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                catalog.put(p.getString("sku"), p);
            }
            for (String sku : params.skus) {
                if (catalog.containsKey(sku)) {
                    found.add(new SkuDetails(catalog.get(sku)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * No purchase screen is shown and OK is always returned; the outcome, the static
     * purchaseAnswer, goes later to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int answer = purchaseAnswer;
        post(() -> {
            if (answer != BillingResponseCode.OK) {
                listener.onPurchasesUpdated(new BillingResult(answer, "No payment was made"), null);
                return;
            }
            Purchase purchase;
            try {
                String json = new JSONObject()
                        .put("productId", params.skuDetails.getSku())
                        .put("obfuscatedAccountId", params.accountId)
                        .put("obfuscatedProfileId", params.profileId)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", 1)
                        .toString();
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest(json.getBytes(StandardCharsets.UTF_8));
                // The signature is a Base64 SHA-256 of the JSON, not a signature made by Google
                // Play.
                purchase = new Purchase(json, Base64.encodeToString(hash, Base64.NO_WRAP));
            } catch (JSONException | NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
            owned.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        post(() -> {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(p);
                    l.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                    return;
                }
            }
            l.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"),
                    params.purchaseToken);
        });
    }

    /**
     * skuType is ignored, and only purchases made through this client object are returned.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned)));
    }
}
