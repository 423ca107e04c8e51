package com.android.billingclient.api;

/** Stand-in for Google Play Billing (app store, not available here): what to buy and for whom. */
public class BillingFlowParams {
    String accountId;
    String profileId;
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String id) {
            params.accountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            params.profileId = id;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * No check for a missing product here, unlike Play Billing's build, which throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
