package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Google Play Billing (app store, not available here): one product of the catalog. */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String currency;

    SkuDetails(JSONObject json) throws JSONException {
        sku = json.getString("sku");
        price = json.getString("price");
        currency = json.getString("currency");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
