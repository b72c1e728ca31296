/*
 * Connects Lua script calls to Google Play Billing through a BillingDataSource, and sends the
 * results back to Lua as strings. `init` must run first, because the stored activity is used for
 * toasts, for reaching the GL thread and for getting the Application. The static entry points post
 * their work to a main-looper Handler. The first `querySkuDetails` call builds the data source
 * from a JSON list of SKUs and registers permanent observers. Those observers pass product details
 * and purchase outcomes to the Lua function ids kept in static fields, and every Lua call runs on
 * the GL thread.
 */
package com.prisavia;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.utils.CCLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore {
    private static final String TAG = BillingStore.class.getSimpleName();
    /**
     * Volatile is needed so the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    private static volatile BillingStore instance;
    /**
     * Set only once, by the first init call with a non-null value, and shared by every static
     * callback.
     */
    private static AppActivity mActivity;
    private BillingDataSource billingDataSource = null;
    /**
     * Lua function id for the product-details callback; any value at or below zero means none is
     * registered.
     */
    private static int fetchGooglePlayCurrencyLocalConfigsId = -1;
    /**
     * Stays true until init supplies the real availability.
     */
    private static boolean isGooglePlayServiceAvailable_ = true;

    public static BillingStore getInstance(){
        if (instance == null){
            synchronized (BillingStore.class){
                if (instance == null){
                    instance = new BillingStore();
                }
            }
        }
        return instance;
    }

    public void resume(){
        if (billingDataSource != null){
            billingDataSource.resume();
        }
    }

    /**
     * Only the first call takes effect; later calls leave both the activity and the availability
     * flag unchanged.
     */
    public void init(AppActivity activity, boolean isGooglePlayServiceAvailable){
        if (mActivity==null) {
            mActivity = activity;
            isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
        }
    }

    /**
     * The callback fires at most once per registration, because the function is released and the
     * id reset to -1 after one call. Whichever detail query (inapp or subs) succeeds first uses
     * it; the other reaches Lua only if a new id has been registered by then.
     */
    static void callLuaFetchGooglePlayCurrencyLocalConfigsCallbackMethod(String result) {
        CCLog.e(TAG,"ShopDataMgr  fetchGooglePlayCurrencyLocalConfigsId::"+fetchGooglePlayCurrencyLocalConfigsId);
        if (fetchGooglePlayCurrencyLocalConfigsId > 0) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchGooglePlayCurrencyLocalConfigsId, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(fetchGooglePlayCurrencyLocalConfigsId);
                    fetchGooglePlayCurrencyLocalConfigsId = -1;
                    CCLog.e(TAG,"ShopDataMgr  callLuaFetchGooglePlayCurrencyLocalConfigsCallbackMethod::" + result);
                }
            });
        }
    }
    public static void fetchGooglePlayCurrencyLocalConfigs(int luaFunctionId){
        fetchGooglePlayCurrencyLocalConfigsId = luaFunctionId;
    }

    /**
     * Unlike the fetch id, this function is never released, so every purchase outcome goes to the
     * same Lua function.
     */
    private static int purchaseSuccCallbackId = -1;
    static void callLuaConsumeCompleteCallbackMethod(String retMsg, String data, String signature) {
        // Joins the parts with '@', for example "ok@{...}@sig" on success or "fail@{...}@" on
        // failure, where the signature part is empty.
        final String result = retMsg +"@"+ data +"@"+ signature;
        if (purchaseSuccCallbackId > 0) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseSuccCallbackId, result);
                }
            });
        }
    }
    public static void setPurchaseSuccCallbackId(int luaFunctionId){
        purchaseSuccCallbackId = luaFunctionId;
    }

    /**
     * Handler bound to the main looper; the static entry points post here so billing calls run on
     * the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * When the service is marked unavailable, only a toast is shown, so any registered Lua
     * callback is never invoked.
     */
    public static void querySkuDetails(String skuListJson){
        if (isGooglePlayServiceAvailable_) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    getInstance().querySkuDetailsAsync(skuListJson);
                }
            });
        }else {
            Toast.makeText(mActivity,"Google Service is unavailable!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first call builds the data source and registers observers; later calls just query
     * again, and only once billing setup is complete.
     */
    public void querySkuDetailsAsync(String skuListJson){
        if (billingDataSource == null) {
            ArrayList<String> inAppSkuList = getSkuList(skuListJson, "inapp");
            ArrayList<String> subsSkuList = getSkuList(skuListJson, "subs");
            billingDataSource = BillingDataSource.getInstance(mActivity.getApplication(), inAppSkuList.toArray(new String[inAppSkuList.size()]), subsSkuList.toArray(new String[subsSkuList.size()]), null);
            // Each observeForever registration happens once, since this branch runs only while
            // billingDataSource is null.
            billingDataSource.observeConsumedPurchases().observeForever(((List<String> list) -> {
                for (String sku : list) {
                    CCLog.e(TAG,"consume sku:"+sku);
                }
            }));
            billingDataSource.observeQueryInappSkuDetails().observeForever(((isSuccess) -> {
                if (isSuccess){
                    // callLuaFunction Return data.(Lua)
                    callLuaFetchGooglePlayCurrencyLocalConfigsCallbackMethod(getSkuDetailsJsonStr("inapp"));
                }
                CCLog.e(TAG,"observeQueryInappSkuDetails:" + isSuccess.toString());
            }));
            billingDataSource.observeQuerySubscriptionSkuDetails().observeForever(((isSuccess) -> {
                if (isSuccess) {
                    // callLuaFunction Return data.(Lua)
                    callLuaFetchGooglePlayCurrencyLocalConfigsCallbackMethod(getSkuDetailsJsonStr("subs"));
                }
                CCLog.e(TAG,"observeQuerySubscriptionSkuDetails:" + isSuccess.toString());
            }));
            // Calls processPurchaseAfterAcknowledged for each in-app SKU whose purchased state
            // turns true.
            for (String sku: inAppSkuList){
                billingDataSource.isPurchased(sku).observeForever(
                        new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean Boolean) {
                                if (Boolean) {
                                    billingDataSource.processPurchaseAfterAcknowledged(sku);
                                }
                            }
                        }
                );
            }
            //已成功从GP服务器得到验证的消耗品对象
            billingDataSource.observeSkuPurchases().observeForever(purchase->{
                // Only acknowledged purchases are reported to Lua as "ok".
                if( purchase.isAcknowledged()){
                    callLuaConsumeCompleteCallbackMethod("ok",purchase.getOriginalJson(),purchase.getSignature());
                }
            });
            //支付未成功引发的异常
            billingDataSource.observeBillingFlowUnSuccessful().observeForever(errorState->{
                // Only failures in the BILLING_FLOW stage reach Lua as "fail"; failures in other
                // stages are only logged.
                if (errorState.getBillingStage() == ErrorState.BillingStage.BILLING_FLOW){
                    //购买失败
                    callLuaConsumeCompleteCallbackMethod("fail",errorState.toString(), "");
                }
                CCLog.e(TAG,"errorState: " + errorState.toString());
            });
        }else {
            if (billingDataSource.billingSetupComplete){
                //Re querySkuDetailAsync
                billingDataSource.querySkuDetailsAsync();
            }else {
                CCLog.e(TAG,"BillingClient setup is not complete!");
            }
        }
    }

    /**
     * Posts to the main thread; the result comes back through the purchase callback id, not as a
     * return value.
     */
    public static final void purchaseProduct(String sku, String accountId, String profileId){
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                getInstance().launchBillingFlow(sku,accountId,profileId);
            }
        });
    }

    public void launchBillingFlow(String sku, String accountId, String profileId){
        if (billingDataSource != null && billingDataSource.billingSetupComplete){
            // Subscription SKUs use the launchBillingFlow overload that takes the SKU twice.
            if (billingDataSource.isSubscriptionSku(sku)){
                //订阅商品
                billingDataSource.launchBillingFlow(mActivity,accountId,profileId,sku,sku);
            }else {
                billingDataSource.launchBillingFlow(mActivity,accountId,profileId,sku);
            }
        }else {
            // Also reached when called before querySkuDetails has created the data source; no Lua
            // callback follows.
            Toast.makeText(mActivity,"Billing Client is unavailable!",Toast.LENGTH_SHORT).show();
        }
    }

    public static void consumeInappPurchase(String inappSku) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                getInstance().startConsumeInappPurchase(inappSku);
            }
        });
    }

    public void startConsumeInappPurchase(String inappSku){
        if (billingDataSource != null && billingDataSource.billingSetupComplete){
            billingDataSource.consumeInappPurchase(inappSku);
        }else {
            Toast.makeText(mActivity,"Billing Client is unavailable!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: '{"inapp":["a",""],"subs":["b"]}' with type "inapp" gives ["a"]. Empty strings are
     * skipped, and a missing key gives an empty list. On a JSON error, the list collected up to
     * that point is returned.
     */
    public static ArrayList<String> getSkuList(String skuListJSON,String skuType){
        ArrayList<String> skuList = new ArrayList<>();
        try {
            JSONObject skuListObject = new JSONObject(skuListJSON);
            JSONArray skuArray = skuListObject.optJSONArray(skuType);
            if (skuArray != null){
                int length = skuArray.length();
                for (int i=0;i<length;i++){
                    String sku = skuArray.getString(i);
                    if (sku.length() > 0){
                        skuList.add(sku);
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return skuList;
    }

    /**
     * Builds the JSON by hand, for example
     * {"inapp":[{"productId":...,"price":...,"price_amount_micros":...}]}. If the data source has
     * no detail list, the result is an empty string.
     */
    public String getSkuDetailsJsonStr(String queryType){
        StringBuffer skuDetails = new StringBuffer();
        List<ProductDetails> skuDetailsList = billingDataSource.getSkuDetails(queryType);
        String skuType = "{\"" + queryType + "\"" + ":[";
        if (skuDetailsList != null) {
            skuDetails.append(skuType);
            for (ProductDetails skuDetailsSingle: skuDetailsList){
                Map<String,String> skuDetailsMap = new HashMap<>();
                skuDetailsMap.put("productId",skuDetailsSingle.getProductId());
                // Subscription prices come from the first pricing phase of the first offer;
                // one-time products use their single offer.
                if (queryType == "subs"){
                    skuDetailsMap.put("price",skuDetailsSingle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    skuDetailsMap.put("price_amount_micros",String.valueOf(skuDetailsSingle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()));
                }else {
                    skuDetailsMap.put("price",skuDetailsSingle.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    skuDetailsMap.put("price_amount_micros",String.valueOf(skuDetailsSingle.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
                }
                JSONObject skuDetailsJson = new JSONObject(skuDetailsMap);
                System.out.println();
                skuDetails.append(skuDetailsJson.toString());
                skuDetails.append(",");
            }
            // Drops the trailing comma only if at least one item was added. With no products,
            // "{"inapp":[" stays as it is and the result is {"inapp":[]}.
            if (skuDetails.length() > skuType.length()){
                skuDetails.deleteCharAt(skuDetails.length()-1);
            }
            skuDetails.append("]}");
            // The space added here is removed again just below, so the result always ends in "]}".
            skuDetails.append(" ");
            if (skuDetails.length() > 1){
                skuDetails.deleteCharAt(skuDetails.length()-1);
            }
        }
        CCLog.e(TAG,"getSkuDetailsJsonStr:" + skuDetails.toString());
        return skuDetails.toString();
    }

}
