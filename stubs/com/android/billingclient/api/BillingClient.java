// Stand-in for the Play Billing library's client (a billing service): it connects at once, takes
// product details from catalog.csv, answers every purchase flow unpaid (the user did not pay), and
// owns no purchase unless a test's own call to addOwnedPurchase adds one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final Map<String, ProductDetails> CATALOG = new LinkedHashMap<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",");
                CATALOG.put(f[0], new ProductDetails(f[0], f[1], f[2], Long.parseLong(f[3])));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither a missing listener nor a skipped enablePendingPurchases stops this build; the
         * library's build throws for both.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * A test's own call: the player's account comes to own this purchase.
     */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once on the calling thread, unlike the library, which binds to the Play
        // Store service and calls back later, possibly with an error or a disconnect.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = CATALOG.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        // The answer comes synchronously from catalog.csv with OK, even when nothing matched,
        // whereas the library asks Play and answers asynchronously.
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                ProductDetails details = CATALOG.get(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            Log.d(TAG, "launchBillingFlow " + p.productDetails.getProductId() + " type=" + p.productDetails.getProductType()
                    + " offerToken=" + p.offerToken + " oldPurchaseToken=" + params.oldPurchaseToken
                    + " account=" + params.obfuscatedAccountId + " profile=" + params.obfuscatedProfileId);
        }
        // No purchase screen is shown: every flow returns OK and then posts USER_CANCELED with
        // null purchases to the main thread, where the library would show the purchase screen and
        // report the user's real outcome.
        new Handler(Looper.getMainLooper()).post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "The user did not pay"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "acknowledgePurchase " + params.purchaseToken);
        synchronized (BillingClient.class) {
            for (int i = 0; i < ownedPurchases.size(); i++) {
                Purchase purchase = ownedPurchases.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    ownedPurchases.set(i, purchase.acknowledged());
                    listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                    return;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync " + params.purchaseToken);
        boolean removed;
        synchronized (BillingClient.class) {
            removed = ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        listener.onConsumeResponse(removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"), params.purchaseToken);
    }
}
