/*
 * Checks the ad manager's Lua callbacks for interstitials and rewarded videos. start registers
 * nine callback ids with setAdsHandler before launching, so the loads that launch starts already
 * report to Lua. Each test drives show, fetch and readiness calls and then reads, with
 * Launcher.lua, what each callback id received, often after idling the main looper so that posted
 * reloads and retries run. Status callbacks carry {"adsStatus":NAME}, which the status helper
 * builds.
 */
package com.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MopubAdMgrTest {
    /**
     * Lua function ids in the order setAdsHandler takes them; 65 and 67 are passed inline because
     * no test reads them.
     */
    private static final int OPEN_SOUND = 61, STOP_SOUND = 62, LOADED = 63, VIDEO_STATE = 64, FAIL_SHOW = 66,
            REVENUE = 68, STATUS = 69;
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        // Must come before launch so the ads loaded during launch already have ids to report to.
        MopubAdMgr.setAdsHandler(OPEN_SOUND, STOP_SOUND, LOADED, VIDEO_STATE, 65, FAIL_SHOW, 67, REVENUE, STATUS);
        controller = Launcher.launch();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private static String status(String name) {
        return "{\"adsStatus\":\"" + name + "\"}";
    }

    @Test
    public void interstitialLoadsShowsAndLoadsAgain() {
        // Launch alone has loaded an interstitial, with adType "0" sent to the LOADED callback.
        assertTrue(Launcher.lua(LOADED).contains("{\"adType\":\"0\"}"));
        assertTrue(Launcher.lua(STATUS).contains(status("INTERSTITIAL_LOADED")));
        assertEquals("1", MopubAdMgr.isAdsLoaded("lobby_ads"));

        MopubAdMgr.fetchAds("lobby_ads");
        // Fetching while an interstitial is already loaded posts no FETCH status.
        assertTrue(!Launcher.lua(STATUS).contains(status("INTERSTITIAL_FETCH")));

        int loaded = Launcher.lua(LOADED).size();
        MopubAdMgr.showAd("lobby_ads");
        // Readiness drops to "0" at once when the ad is shown, before any reload.
        assertEquals("0", MopubAdMgr.isAdsLoaded("lobby_ads"));
        Launcher.idle();
        // Idling runs the reload, and LOADED gets two more calls compared with the count taken
        // just before showAd.
        assertEquals(loaded + 2, Launcher.lua(LOADED).size());
        assertEquals("1", MopubAdMgr.isAdsLoaded("lobby_ads"));
    }

    @Test
    public void rewardedVideoSendsTheRewardToLua() throws Exception {
        MopubAdMgr.fetchVideo("bonus_video");
        assertEquals("1", MopubAdMgr.isVideoLoaded("bonus_video"));
        MopubAdMgr.showVideo("bonus_video");

        // Showing a video first sends an empty string to the sound-stop callback and ptype "1" to
        // the sound-open callback.
        assertEquals(Collections.singletonList(""), Launcher.lua(STOP_SOUND));
        assertEquals(Collections.singletonList("{\"ptype\":\"1\"}"), Launcher.lua(OPEN_SOUND));
        JSONObject state = new JSONObject(Launcher.lua(VIDEO_STATE).get(0));
        assertEquals("bonus_video", state.getString("adTag"));
        assertEquals("1", state.getString("state"));
        assertEquals("50", state.getString("amount"));
        assertEquals("coins", state.getString("currencyType"));
        List<String> statuses = Launcher.lua(STATUS);
        // Only the last three statuses are compared, since launch and the fetch have posted
        // earlier ones.
        assertEquals(Arrays.asList(status("REWARDED_VIDEO_STARTED"), status("REWARDED_VIDEO_COMPLETED"),
                status("REWARDED_VIDEO_CLOSED")), statuses.subList(statuses.size() - 3, statuses.size()));
    }

    @Test
    public void closingAnAdTurnsTheSoundBackOnAndTellsLua() {
        MopubAdMgr.showAd("spin_ads");
        // Makes the next rewarded ad close early, so the video ends without a COMPLETED status.
        MaxRewardedAd.closeNextEarly();
        MopubAdMgr.showVideo("bonus_video");
        // Each closed ad turns sound back on: ptype "0" for the interstitial, then "1" for the
        // video.
        assertEquals(Arrays.asList("{\"ptype\":\"0\"}", "{\"ptype\":\"1\"}"), Launcher.lua(OPEN_SOUND));
        List<String> statuses = Launcher.lua(STATUS);
        assertEquals(Arrays.asList(status("INTERSTITIAL_DISMISSED"), status("REWARDED_VIDEO_STARTED"),
                status("REWARDED_VIDEO_CLOSED")), statuses.subList(statuses.size() - 3, statuses.size()));
    }

    @Test
    public void readinessBeforeTheSdkMadeTheAdsIsNo() throws Exception {
        for (String name : new String[]{"interstitialAd", "rewardedAd"}) {
            Field field = MopubAdMgr.class.getDeclaredField(name);
            field.setAccessible(true);
            // Sets both static ad fields to null through reflection to stand for the state before
            // the SDK created the ads.
            field.set(null, null);
        }
        assertEquals("0", MopubAdMgr.isAdsLoaded("lobby_ads"));
        assertEquals("0", MopubAdMgr.isVideoLoaded("bonus_video"));
    }

    @Test
    public void eachShownAdsRevenueReachesLuaWithBothTags() throws Exception {
        MopubAdMgr.fetchVideo("bonus_video");
        MopubAdMgr.showAd("spin_ads");
        List<String> revenue = Launcher.lua(REVENUE);
        assertEquals(1, revenue.size());
        // The revenue message is JSON followed by two tags, the video tag and then the shown
        // interstitial's tag, each after a '|'.
        assertTrue(revenue.get(0).endsWith("|bonus_video|spin_ads"));
        // Cuts at the first '|' to get the JSON part alone.
        JSONObject json = new JSONObject(revenue.get(0).substring(0, revenue.get(0).indexOf('|')));
        assertEquals(0.012, json.getDouble("publisher_revenue"), 1e-9);
        assertEquals("INTER", json.getString("adunit_format"));
        assertEquals("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", json.getString("adunit_id"));
        assertEquals("AppLovin", json.getString("networkName"));
        assertEquals("US", json.getString("countryCode"));
    }

    @Test
    public void loadFailuresRetryWithGrowingDelays() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the interstitial load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        MopubAdMgr.showAd("spin_ads");
        Launcher.idle();
        // Two failure reports arrive after the show, and the first names the tag with ptype "0".
        assertEquals(2, Launcher.lua(FAIL_SHOW).size());
        assertEquals("{\"adTag\":\"spin_ads\",\"ptype\":\"0\"}", Launcher.lua(FAIL_SHOW).get(0));
        assertTrue(Launcher.lua(STATUS).contains(status("INTERSTITIAL_FAILED")));

        // 1999 ms brings no new report and one more millisecond brings the third, so the first
        // retry fires exactly 2000 ms after the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(2, Launcher.lua(FAIL_SHOW).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, Launcher.lua(FAIL_SHOW).size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, 64 seconds of looper time lets a later retry load the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertEquals("1", MopubAdMgr.isAdsLoaded("spin_ads"));
    }

    @Test
    public void clearedIdsSilenceLuaAndTheUserIdReachesTheSdk() {
        // Counts earlier bridge calls so that only calls made after the ids are cleared are
        // compared.
        int before = Launcher.logs("LuaBridge", "call").size();
        MopubAdMgr.clearAllAdsId();
        MopubAdMgr.showVideo("bonus_video");
        MopubAdMgr.showAd("spin_ads");
        Launcher.idle();
        // No new bridge call at all once the ids are cleared.
        assertEquals(before, Launcher.logs("LuaBridge", "call").size());

        MopubAdMgr.sendUserId("gaid-1");
        // The user id is passed to the SDK as its user identifier, seen in the SDK log.
        assertEquals(1, Launcher.logs("AppLovinSdk", "setUserIdentifier gaid-1").size());
        assertEquals("0", MopubAdMgr.getGDPRCheckInfo());
    }
}
