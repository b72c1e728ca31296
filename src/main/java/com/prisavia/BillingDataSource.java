/*
 * Wraps the Play Billing client as one process-wide source. The constructor starts the connection,
 * and a successful setup both queries product details for the in-app and subscription skus and
 * loads the purchases already owned. Purchases from the purchase flow and from those queries all
 * pass through processPurchases, which fills ownedPurchases and flips the per-sku LiveData to
 * true. launchBillingFlow, processPurchaseAfterAcknowledged and consumeInappPurchase read
 * skuDetailsByType and ownedPurchases, so they only act once those asynchronous queries have
 * filled them. Results and failures leave through MutableLiveData fields exposed as LiveData;
 * setValue must run on the main thread.
 */
package com.prisavia;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.utils.CCLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the billing client, the product details of the known skus and the verified purchases
 * that the player owns, and tells BillingStore of each change through LiveData.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingDataSource";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile BillingDataSource sInstance;

    /**
     * Set only by an OK setup and cleared on disconnect; resume refreshes purchases only while it
     * is true.
     */
    public boolean billingSetupComplete = false;

    private final BillingClient billingClient;
    private final List<String> knownInappSkus;
    private final List<String> knownSubscriptionSkus;
    /**
     * One LiveData per known sku, created in the constructor, so the key set never grows;
     * processPurchases ignores skus missing here and isPurchased returns null for them.
     */
    private final Map<String, MutableLiveData<Boolean>> skuPurchased = new HashMap<>();
    /**
     * Keyed by BillingClient.ProductType (INAPP or SUBS); a type has no entry until its query
     * succeeds, and each later success replaces the whole list.
     */
    private final Map<String, List<ProductDetails>> skuDetailsByType = new HashMap<>();
    /**
     * Latest verified purchase per known sku; a purchase covering several products is stored under
     * each of them.
     */
    private final Map<String, Purchase> ownedPurchases = new HashMap<>();

    /**
     * Carries the consumed sku as a one-element list.
     */
    private final MutableLiveData<List<String>> consumedPurchases = new MutableLiveData<>();
    /**
     * true or false per finished in-app details query; the next field does the same for
     * subscriptions.
     */
    private final MutableLiveData<Boolean> queryInappSkuDetails = new MutableLiveData<>();
    private final MutableLiveData<Boolean> querySubscriptionSkuDetails = new MutableLiveData<>();
    /**
     * Receives each purchase that is confirmed acknowledged.
     */
    private final MutableLiveData<Purchase> skuPurchases = new MutableLiveData<>();
    /**
     * Latest failure from any stage, built by postError.
     */
    private final MutableLiveData<ErrorState> billingFlowUnSuccessful = new MutableLiveData<>();

    /**
     * One source for the process: the skus of the first call are the known ones. BillingStore
     * passes no auto-consumed skus; consumption is asked for with consumeInappPurchase.
     */
    public static BillingDataSource getInstance(Application application, String[] knownInappSkus,
                                                String[] knownSubscriptionSkus, String[] autoConsumeSkus) {
        // The outer check skips the lock once an instance exists; the inner one stops two threads
        // that both passed the first check from each building a client.
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource(application, knownInappSkus, knownSubscriptionSkus);
                }
            }
        }
        return sInstance;
    }

    private BillingDataSource(Application application, String[] inappSkus, String[] subscriptionSkus) {
        // A null array becomes an empty list, which makes querySkuDetails return early for that
        // type; Arrays.asList gives a fixed-size list backed by the array.
        knownInappSkus = inappSkus == null ? new ArrayList<>() : Arrays.asList(inappSkus);
        knownSubscriptionSkus = subscriptionSkus == null ? new ArrayList<>() : Arrays.asList(subscriptionSkus);
        // Seeding false gives observers a value before any query answers; a sku in both arrays
        // keeps a single entry.
        for (String sku : knownInappSkus) {
            skuPurchased.put(sku, new MutableLiveData<>(false));
        }
        for (String sku : knownSubscriptionSkus) {
            skuPurchased.put(sku, new MutableLiveData<>(false));
        }
        // Pending purchases are allowed here; processPurchases later skips any purchase whose
        // state is not PURCHASED.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // Asynchronous: the answer comes back in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        CCLog.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Any code other than OK leaves the flag false and starts no query, so getSkuDetails keeps
        // returning null.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingSetupComplete = true;
            // Details and purchases are requested together; neither waits for the other.
            querySkuDetailsAsync();
            refreshPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        billingSetupComplete = false;
        CCLog.e(TAG, "onBillingServiceDisconnected");
    }

    public void resume() {
        if (billingSetupComplete) {
            refreshPurchases();
        }
    }

    public void querySkuDetailsAsync() {
        // Each type reports to its own LiveData, so observers can tell which query finished.
        querySkuDetails(BillingClient.ProductType.INAPP, knownInappSkus, queryInappSkuDetails);
        querySkuDetails(BillingClient.ProductType.SUBS, knownSubscriptionSkus, querySubscriptionSkuDetails);
    }

    private void querySkuDetails(String type, List<String> skus, MutableLiveData<Boolean> queried) {
        // With no skus of this type nothing is posted to queried, so its observers never receive a
        // value.
        if (skus.isEmpty()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> {
                    boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    if (ok) {
                        // On failure the list from an earlier success stays in place.
                        skuDetailsByType.put(type, productDetailsList);
                    } else {
                        CCLog.e(TAG, "querySkuDetails " + type + " failed: " + billingResult.getDebugMessage());
                    }
                    // Posted on success and failure alike, so an observer learns the query ended
                    // and whether it worked.
                    queried.setValue(ok);
                });
    }

    /**
     * The product details of that type, or null before they have been queried.
     */
    public List<ProductDetails> getSkuDetails(String type) {
        return skuDetailsByType.get(type);
    }

    /**
     * Any sku not in the subscription list, unknown ones included, is treated as in-app by
     * processPurchaseAfterAcknowledged.
     */
    public boolean isSubscriptionSku(String sku) {
        return knownSubscriptionSkus.contains(sku);
    }

    private ProductDetails findSkuDetails(String sku) {
        // Searches both types' lists and returns the first match; null while the queries have not
        // succeeded or the store did not return the sku.
        for (List<ProductDetails> list : skuDetailsByType.values()) {
            for (ProductDetails details : list) {
                if (details.getProductId().equals(sku)) {
                    return details;
                }
            }
        }
        return null;
    }

    /**
     * Starts the purchase of the sku; a subscription takes its first offer, and replaces the first
     * of the old skus that the player owns.
     */
    public void launchBillingFlow(Activity activity, String accountId, String profileId, String sku, String... oldSkus) {
        ProductDetails details = findSkuDetails(sku);
        // Details are missing when the queries have not finished or have failed, and this is
        // reported rather than launching the flow.
        if (details == null) {
            postError(ErrorState.BillingStage.BILLING_FLOW, "No product details for " + sku,
                    ErrorState.getDefaultBillingResponseCode());
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // In-app products return null offer details, while a subscription needs an offer token;
        // the offer at index 0 is used.
        if (details.getSubscriptionOfferDetails() != null) {
            productParams.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId);
        // Walks oldSkus in the order given and stops at the first owned one, so at most one
        // purchase is replaced; e.g. oldSkus {"a","b"} with only "b" owned sends b's token, and
        // with none owned it is a plain new purchase.
        for (String oldSku : oldSkus) {
            Purchase oldPurchase = ownedPurchases.get(oldSku);
            if (oldPurchase != null) {
                flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchase.getPurchaseToken()).build());
                break;
            }
        }
        // Returns once the purchase screen is shown or refused; the outcome of the purchase itself
        // arrives later in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams.build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            postError(ErrorState.BillingStage.BILLING_FLOW, result.getDebugMessage(), result.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every other result, user cancellation included, and an OK result with a null list, is
        // posted as a BILLING_FLOW error with its response code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else {
            postError(ErrorState.BillingStage.BILLING_FLOW, billingResult.getDebugMessage(), billingResult.getResponseCode());
        }
    }

    private void refreshPurchases() {
        // One asynchronous query per type, each feeding processPurchases on its own; a failed
        // query is dropped without an error.
        for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                    (billingResult, purchases) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            processPurchases(purchases);
                        }
                    });
        }
    }

    /**
     * Only a purchase whose signature verifies is owned and counted as bought.
     */
    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and other non-final purchases are skipped without any error.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            boolean verified;
            // An IllegalArgumentException from the check counts as a failed verification instead
            // of escaping the callback.
            try {
                verified = Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
            } catch (IllegalArgumentException e) {
                verified = false;
            }
            if (!verified) {
                postError(ErrorState.BillingStage.PROCESS_PURCHASE, "Invalid purchase signature",
                        ErrorState.getDefaultBillingResponseCode());
                continue;
            }
            // Products not among the known skus are ignored and are not stored as owned.
            for (String sku : purchase.getProducts()) {
                MutableLiveData<Boolean> purchased = skuPurchased.get(sku);
                if (purchased == null) {
                    continue;
                }
                ownedPurchases.put(sku, purchase);
                // Setting only on a change keeps observers from being notified again on every
                // refresh.
                if (!Boolean.TRUE.equals(purchased.getValue())) {
                    purchased.setValue(true);
                }
            }
        }
    }

    public LiveData<Boolean> isPurchased(String sku) {
        return skuPurchased.get(sku);
    }

    /**
     * Acknowledges the owned purchase of the sku if it is not yet, then reports it.
     */
    public void processPurchaseAfterAcknowledged(String sku) {
        // A sku that is not owned is skipped silently.
        Purchase purchase = ownedPurchases.get(sku);
        if (purchase == null) {
            return;
        }
        // An already acknowledged purchase is reported at once with no call to the billing
        // service.
        if (purchase.isAcknowledged()) {
            skuPurchases.setValue(purchase);
            return;
        }
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
            // A failed acknowledgement is posted as an error and nothing is reported.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                postError(ErrorState.BillingStage.PROCESS_PURCHASE, billingResult.getDebugMessage(), billingResult.getResponseCode());
                return;
            }
            // Queries the sku's type again to get a purchase whose isAcknowledged is true, since
            // the cached one was read before the acknowledgement; each matching acknowledged
            // purchase replaces the cache and is reported.
            String type = isSubscriptionSku(sku) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                    (result, purchases) -> {
                        for (Purchase owned : purchases) {
                            if (owned.getProducts().contains(sku) && owned.isAcknowledged()) {
                                ownedPurchases.put(sku, owned);
                                skuPurchases.setValue(owned);
                            }
                        }
                    });
        });
    }

    /**
     * Consumes the owned purchase of the sku, so it can be bought again; a sku that is not owned
     * changes nothing.
     */
    public void consumeInappPurchase(String sku) {
        Purchase purchase = ownedPurchases.get(sku);
        if (purchase == null) {
            // Unlike processPurchaseAfterAcknowledged, an unowned sku is logged.
            CCLog.e(TAG, "consumeInappPurchase: " + sku + " is not owned");
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> {
                    // Only after the store confirms is the sku dropped from ownedPurchases, set
                    // back to false and posted as consumed; on failure the cached purchase stays
                    // owned.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ownedPurchases.remove(sku);
                        skuPurchased.get(sku).setValue(false);
                        consumedPurchases.setValue(Collections.singletonList(sku));
                    } else {
                        postError(ErrorState.BillingStage.PROCESS_PURCHASE, billingResult.getDebugMessage(),
                                billingResult.getResponseCode());
                    }
                });
    }

    /**
     * Each error is a new ErrorState, and the LiveData keeps only the latest one.
     */
    private void postError(ErrorState.BillingStage stage, String message, int responseCode) {
        ErrorState errorState = new ErrorState();
        errorState.setBillingStageAndErrorMsg(stage, message, responseCode);
        billingFlowUnSuccessful.setValue(errorState);
    }

    public LiveData<List<String>> observeConsumedPurchases() {
        return consumedPurchases;
    }

    public LiveData<Boolean> observeQueryInappSkuDetails() {
        return queryInappSkuDetails;
    }

    public LiveData<Boolean> observeQuerySubscriptionSkuDetails() {
        return querySubscriptionSkuDetails;
    }

    public LiveData<Purchase> observeSkuPurchases() {
        return skuPurchases;
    }

    public LiveData<ErrorState> observeBillingFlowUnSuccessful() {
        return billingFlowUnSuccessful;
    }
}
