/*
 * Exercises BillingStore against the billing client used in tests, with Play services installed,
 * an AppActivity running and the SKUS list queried in start. Prices, purchase results and errors
 * reach Lua or the log. Purchase results go to the callback id set with setPurchaseSuccCallbackId,
 * and prices go to the id given to fetchGooglePlayCurrencyLocalConfigs. The last tests call the
 * SKU list parser and ErrorState's JSON directly.
 */
package com.prisavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingStoreTest {
    /**
     * Three in-app ids and one subscription. BillingWithoutPlayServicesTest reuses the list.
     */
    static final String SKUS = "{\"inapp\":[\"coins_1\",\"coins_5\",\"gems_1\"],\"subs\":[\"vip_week\"]}";
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        Launcher.install("com.google.android.gms");
        controller = Launcher.launch();
        // Queried once before every test; idling lets the query's answer come back.
        BillingStore.querySkuDetails(SKUS);
        Launcher.idle();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void pricesReachLuaOnce() throws Exception {
        BillingStore.fetchGooglePlayCurrencyLocalConfigs(71);
        // The callback id is registered before this second query, and its answer reaches Lua
        // exactly once.
        BillingStore.querySkuDetails(SKUS);
        Launcher.idle();
        List<String> configs = Launcher.lua(71);
        assertEquals(1, configs.size());
        JSONArray inapp = new JSONObject(configs.get(0)).getJSONArray("inapp");
        // Only two in-app entries come back although three ids were asked for.
        assertEquals(2, inapp.length());
        assertEquals("coins_1", inapp.getJSONObject(0).getString("productId"));
        assertEquals("$0.99", inapp.getJSONObject(0).getString("price"));
        // Micros are the price times one million: 0.99 gives 990000, as a string.
        assertEquals("990000", inapp.getJSONObject(0).getString("price_amount_micros"));
        assertEquals("coins_5", inapp.getJSONObject(1).getString("productId"));
    }

    @Test
    public void unpaidPurchaseFailsAtTheBillingFlow() throws Exception {
        BillingStore.setPurchaseSuccCallbackId(72);
        BillingStore.purchaseProduct("coins_1", "acc", "prof");
        BillingStore.purchaseProduct("vip_week", "acc", "prof");
        Launcher.idle();
        List<String> results = Launcher.lua(72);
        assertEquals(2, results.size());
        assertTrue(results.get(0).startsWith("fail@") && results.get(0).endsWith("@"));
        // Takes off the 5-character "fail@" prefix and the closing '@' to leave the error JSON.
        JSONObject error = new JSONObject(results.get(0).substring(5, results.get(0).length() - 1));
        assertEquals("BILLING_FLOW", error.getString("billingStage"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, error.getInt("billingResponseCode"));
        // A subscription is launched with an offer token, and an in-app product with a null one.
        assertEquals(1, Launcher.logs("BillingClient", "launchBillingFlow vip_week type=subs offerToken=offer:vip_week").size());
        assertEquals(1, Launcher.logs("BillingClient", "launchBillingFlow coins_1 type=inapp offerToken=null").size());
    }

    @Test
    public void consumingASkuThatIsNotOwnedChangesNothing() {
        BillingStore.setPurchaseSuccCallbackId(73);
        BillingStore.consumeInappPurchase("coins_5");
        Launcher.idle();
        // No consume request is made for an id that is not owned, and Lua hears nothing.
        assertTrue(Launcher.logs("BillingClient", "consumeAsync").isEmpty());
        assertTrue(Launcher.lua(73).isEmpty());
    }

    @Test
    public void ownedPurchaseThatDoesNotVerifyIsNeitherAcknowledgedNorReported() throws Exception {
        BillingStore.setPurchaseSuccCallbackId(74);
        BillingClient.addOwnedPurchase(new Purchase(
                "{\"productId\":\"coins_1\",\"purchaseToken\":\"p1\",\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        // The pause and resume, followed by idle, are what lead the store to process the owned
        // purchase.
        controller.pause().resume();
        Launcher.idle();
        assertTrue(Launcher.logs("BillingClient", "acknowledgePurchase").isEmpty());
        assertTrue(Launcher.lua(74).isEmpty());
        // The failure is only logged, with stage PROCESS_PURCHASE.
        assertEquals(1, Launcher.logs("BillingStore", "errorState: {\"billingStage\":\"PROCESS_PURCHASE\"").size());
    }

    @Test
    public void skuListsSkipMissingTypesEmptyIdsAndBadJson() {
        // Empty ids are dropped, a missing type gives an empty list, and cut-off JSON gives an
        // empty list rather than an exception.
        assertEquals(Arrays.asList("a", "b"), BillingStore.getSkuList("{\"inapp\":[\"a\",\"\",\"b\"]}", "inapp"));
        assertEquals(Collections.emptyList(), BillingStore.getSkuList("{\"inapp\":[\"a\"]}", "subs"));
        assertEquals(Collections.emptyList(), BillingStore.getSkuList("{\"inapp\":[\"a\"", "inapp"));
    }

    @Test
    public void errorStateJsonCarriesStageMessageAndCode() throws Exception {
        // A fresh ErrorState has stage NONE, an empty message and response code -100.
        assertEquals("{\"billingStage\":\"NONE\",\"errorMsg\":\"\",\"billingResponseCode\":-100}", new ErrorState().toString());
        ErrorState error = new ErrorState();
        error.setBillingStageAndErrorMsg(ErrorState.BillingStage.PROCESS_PURCHASE, null, 8);
        // A null message leaves the errorMsg key out of the JSON.
        assertEquals("{\"billingStage\":\"PROCESS_PURCHASE\",\"billingResponseCode\":8}", error.toString());
    }
}
