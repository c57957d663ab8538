/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient). Play Billing is not
 * served here, so this client answers by itself on the main looper and nothing is ever paid: setup
 * reports OK, a sku query returns one SkuDetails per asked sku with a made-up price, and a billing
 * flow ends as the user cancelling unless a test has set purchaseFlow. Purchases that a test's
 * purchaseFlow returned are kept in memory, in this process only, until they are consumed. No
 * network, no payment.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    /**
     * The one seam that decides how launchBillingFlow ends. Unpaid by default: while it is null
     * the user cancels (onPurchasesUpdated(USER_CANCELED, null)). Only test code sets it, to
     * return a PURCHASED Purchase for the flow's params; returning null also means cancel.
     */
    public static volatile PurchaseFlow purchaseFlow = null;

    /**
     * Purchases returned by purchaseFlow and not consumed yet, for every client of this process.
     */
    private static final List<OwnedPurchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", "$0.99");
                skuDetailsList.add(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetailsList));
    }

    /**
     * Shows no purchase screen: on the main looper it asks purchaseFlow how the flow ends and
     * reports that to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        mainHandler.post(() -> {
            PurchaseFlow flow = purchaseFlow;
            Purchase purchase = flow == null ? null : flow.purchase(params);
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            String sku = params.getSkuDetails().getSku();
            synchronized (OWNED) {
                for (OwnedPurchase owned : OWNED) {
                    if (owned.sku.equals(sku)) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                        return;
                    }
                }
                OWNED.add(new OwnedPurchase(sku, params.getSkuDetails().getType(), purchase));
            }
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (OwnedPurchase owned : OWNED) {
                if (owned.skuType.equals(skuType)) {
                    purchases.add(owned.purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        synchronized (OWNED) {
            for (OwnedPurchase owned : OWNED) {
                if (owned.purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    try {
                        JSONObject json = new JSONObject(owned.purchase.getOriginalJson());
                        json.put("acknowledged", true);
                        owned.purchase = new Purchase(json.toString(), owned.purchase.getSignature());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        synchronized (OWNED) {
            Iterator<OwnedPurchase> it = OWNED.iterator();
            while (it.hasNext()) {
                if (it.next().purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                }
            }
        }
        mainHandler.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * What a test puts behind purchaseFlow: the purchase the flow ends with, or null for cancel.
     */
    public interface PurchaseFlow {
        Purchase purchase(BillingFlowParams params);
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final class OwnedPurchase {
        final String sku;
        final String skuType;
        Purchase purchase;

        OwnedPurchase(String sku, String skuType, Purchase purchase) {
            this.sku = sku;
            this.skuType = skuType;
            this.purchase = purchase;
        }
    }
}
