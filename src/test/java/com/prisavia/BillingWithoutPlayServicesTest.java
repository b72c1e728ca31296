/*
 * Launches without installing Play services and checks that BillingStore shows a toast instead of
 * querying prices, so the registered price callback gets nothing.
 */
package com.prisavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lua.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingWithoutPlayServicesTest {

    @Test
    public void pricesAreNotQueriedWithoutPlayServices() {
        Launcher.launch();
        BillingStore.fetchGooglePlayCurrencyLocalConfigs(75);
        BillingStore.querySkuDetails(BillingStoreTest.SKUS);
        Launcher.idle();
        // The latest toast must be this exact text.
        assertEquals("Google Service is unavailable!", ShadowToast.getTextOfLatestToast());
        assertTrue(Launcher.lua(75).isEmpty());
    }
}
