/*
 * Robolectric tests that drive AdjustMgr through the Adjust SDK's callbacks and check what reaches
 * Lua, what activity gets opened and what events are tracked. Each test launches the app first.
 * Launcher.lua(n) is read as the messages delivered to Lua handler n, and Launcher.logs as the
 * logged SDK calls matching a prefix. The checks cover attribution buffered until a handler
 * registers, deferred deep links keeping a reward and opening only some links, the device id, and
 * event names and parameters.
 */
package com.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.cocos2dx.lua.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustMgrTest {

    @Before
    public void start() {
        Launcher.launch();
    }

    /**
     * Sets only tracker token, network and cost, so the other attribution fields show up as empty
     * objects in the Lua message.
     */
    private static AdjustAttribution attribution(String trackerToken) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = trackerToken;
        attribution.network = "Organic";
        attribution.costAmount = 1.5;
        return attribution;
    }

    @Test
    public void attributionWaitsForRegistrationAndReachesLuaOnce() {
        // An attribution arriving before any handler is registered is held back and not lost.
        Adjust.attributionChanged(attribution("abc"));
        assertTrue(Launcher.lua(11).isEmpty());

        // Registering delivers the held attribution exactly once; the expected message is a
        // twelve-entry Install array with one object per field, empty for unset ones and with
        // costAmount turned into the string "1.5".
        AdjustMgr.setAppsFlyerHandler(11, 12);
        List<String> install = Launcher.lua(11);
        assertEquals(1, install.size());
        assertEquals("{\"Install\":[{\"trackerToken\":\"abc\"},{},{\"network\":\"Organic\"},{},{},{},{},{},{},"
                + "{\"costAmount\":\"1.5\"},{},{}]}", install.get(0));

        // A later attribution change adds nothing, so only the first attribution reaches Lua.
        Adjust.attributionChanged(attribution("later"));
        assertEquals(1, Launcher.lua(11).size());
    }

    private static Intent nextOpened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deferredDeepLinkKeepsTheRewardAndOpensOnlyOwnLinks() {
        // The reward query parameter is kept and the link itself is opened.
        Adjust.deeplinkReceived(Uri.parse("goldfortune://bonus?reward=R1"));
        assertEquals("R1", AdjustMgr.getAppsFlyerRewardID());
        assertEquals(Uri.parse("goldfortune://bonus?reward=R1"), nextOpened().getData());

        // An empty reward leaves R1 in place while the link on the second host is still opened.
        Adjust.deeplinkReceived(Uri.parse("https://promo-link.example/spin?reward="));
        assertEquals("R1", AdjustMgr.getAppsFlyerRewardID());
        assertEquals("promo-link.example", nextOpened().getData().getHost());

        // A non-empty reward R2 replaces R1, yet no activity is started, so only some hosts are
        // opened.
        Adjust.deeplinkReceived(Uri.parse("https://other.example/spin?reward=R2"));
        assertEquals("R2", AdjustMgr.getAppsFlyerRewardID());
        assertNull(nextOpened());
    }

    @Test
    public void deviceIdIsAdjustsId() {
        assertFalse(AdjustMgr.getAppsFlyerUID().isEmpty());
        // The uid is Adjust's adid.
        assertEquals(Adjust.getAdid(), AdjustMgr.getAppsFlyerUID());
    }

    private static List<String> tracked() {
        return Launcher.logs("Adjust", "trackEvent");
    }

    @Test
    public void eachEventIsTrackedWithItsParameters() {
        // Set first, so every later event in this test carries af_customer_user_id=u7.
        AdjustMgr.sendCustomerUserId("u7");
        // Revenue is divided by 100, so 250 becomes 2.5 and 500 becomes 5.0; an empty currency
        // becomes USD while EUR is kept.
        AdjustMgr.sendPayRecord(250, "coins", "coins_1", "");
        AdjustMgr.sendAddToCart(500, "coins", "coins_5", "EUR");
        AdjustMgr.sendPlayVideoRecord("af_video", "lobby");
        AdjustMgr.sendFbLoginRecord("token", "fb1", "https://fb.example/fb1");
        // Text before the pipe is the event name and text after it is af_param_1, e.g.
        // "af_spin|pharaoh" gives af_spin with pharaoh.
        AdjustMgr.sendPlaySlotsRecord("af_spin|pharaoh");
        AdjustMgr.afCommonEvent("af_level|12");
        assertEquals(Arrays.asList(
                "trackEvent af_customer_user_id {af_customer_user_id=u7}",
                "trackEvent af_purchase {af_revenue=2.5, af_content_type=coins, af_content_id=coins_1, af_customer_user_id=u7, af_currency=USD}",
                "trackEvent af_addtocart {af_revenue=5.0, af_content_type=coins, af_content_id=coins_5, af_customer_user_id=u7, af_currency=EUR}",
                "trackEvent af_video {af_content_type=lobby, af_customer_user_id=u7}",
                "trackEvent af_facebookregister {af_param_1=token, af_param_2=fb1, af_param_3=https://fb.example/fb1, af_customer_user_id=u7}",
                "trackEvent af_spin {af_param_1=pharaoh, af_customer_user_id=u7}",
                "trackEvent af_level {af_param_1=12, af_customer_user_id=u7}"), tracked());
    }

    @Test
    public void eventNamesWithoutAPipeKeepTheirDefaults() {
        // Without a pipe a slot record falls back to the af_firstmachine event with the whole
        // string as its parameter, a common event uses the whole string as its name with an empty
        // parameter, and a null currency also becomes USD.
        AdjustMgr.sendPlaySlotsRecord("pharaoh");
        AdjustMgr.afCommonEvent("af_tutorial");
        AdjustMgr.sendPayRecord(100, "coins", "coins_1", null);
        // The user id is read from AdjustMgr.userId_ because this test does not set one itself.
        assertEquals("trackEvent af_firstmachine {af_param_1=pharaoh, af_customer_user_id=" + AdjustMgr.userId_ + "}", tracked().get(0));
        assertEquals("trackEvent af_tutorial {af_param_1=, af_customer_user_id=" + AdjustMgr.userId_ + "}", tracked().get(1));
        assertTrue(tracked().get(2).endsWith("af_currency=USD}"));
    }
}
