/*
 * Drives the Facebook bridge inside a launched AppActivity and reads its answers from the Lua call
 * log that Launcher collects. Sign-in succeeds only when the Facebook package is installed: the
 * bridge starts that app for a result, and the test then hands a result back through the shadow
 * activity. A callback id passed to loginFacebook is answered once, with profile JSON on success
 * or "-1" on cancel. A missing app leads to its store page instead.
 */
package com.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {
    /**
     * Recreated for every test by start, and torn down in stop so the next test launches a fresh
     * activity.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        controller = Launcher.launch();
    }

    @After
    public void stop() {
        // Runs the rest of the lifecycle after the resume that Launcher.launch performed.
        controller.pause().stop().destroy();
    }

    /**
     * Shared by two tests to reach a logged-in state. The app must be installed before
     * loginFacebook, or the store page opens and no result request is made.
     */
    private void signInThroughTheApp(int callbackId) throws Exception {
        Launcher.install("com.facebook.katana");
        FacebookBridge.loginFacebook(callbackId);
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", request.intent.getComponent().getPackageName());
        // Nothing may reach Lua while the sign-in is still pending, so an answer only follows the
        // activity result.
        assertTrue(Launcher.lua(callbackId).isEmpty());

        // These four extras are what the bridge reads; the success test expects them renamed as
        // token, id, name and link in the JSON sent to Lua.
        Intent answer = new Intent().putExtra("access_token", "T0k").putExtra("user_id", "fb1")
                .putExtra("name", "Ann").putExtra("link", "https://fb.example/fb1");
        // Delivers the answer as if the Facebook app returned it to the request that was just
        // started.
        activity.receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void signInWithTheAppReachesLuaOnce() throws Exception {
        signInThroughTheApp(51);
        List<String> results = Launcher.lua(51);
        // Exactly one call for the id, so the result is not also delivered twice.
        assertEquals(1, results.size());
        JSONObject json = new JSONObject(results.get(0));
        assertEquals("T0k", json.getString("token"));
        assertEquals("fb1", json.getString("id"));
        assertEquals("https://fb.example/fb1", json.getString("link"));
        assertEquals("Ann", json.getString("name"));
    }

    @Test
    public void cancelledSignInAnswersLuaWithMinusOne() {
        // Clears any login state first, since loggedInUntilLogout shows that logout makes
        // isLoggedFB answer "false".
        FacebookBridge.logout();
        Launcher.install("com.facebook.katana");
        FacebookBridge.loginFacebook(54);
        ShadowActivity activity = shadowOf(controller.get());
        // A cancelled result with no data must still answer the waiting Lua callback.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("-1"), Launcher.lua(54));
    }

    @Test
    public void signInWithoutTheAppOpensItsStorePage() {
        FacebookBridge.loginFacebook(52);
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        // Without the package installed, a plain activity start to this market URI is expected
        // instead of a start for result.
        assertEquals("market://details?id=com.facebook.katana", opened.getDataString());
        assertTrue(Launcher.lua(52).isEmpty());
    }

    @Test
    public void loggedInUntilLogout() throws Exception {
        signInThroughTheApp(53);
        // isLoggedFB returns the strings "true" and "false" rather than a boolean.
        assertEquals("true", FacebookBridge.isLoggedFB(""));
        FacebookBridge.logout();
        assertEquals("false", FacebookBridge.isLoggedFB(""));
    }

    @Test
    public void startActivatesAppEventsAndLogsTheKeyHash() throws Exception {
        // Launch alone must activate app events once, for the app's package name.
        assertEquals(1, Launcher.logs("AppEventsLogger", "activateApp triwin.casino.slots.fortune.gold").size());
        Signature signature = controller.get().getPackageManager()
                .getPackageInfo(controller.get().getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES).signatures[0];
        // Rebuilds the key hash from the signature Launcher gave the package: a SHA digest in
        // Base64.DEFAULT form. Launcher.logs matches it as a prefix of the logged message.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT);
        assertEquals(1, Launcher.logs("KeyHash:", hash).size());
    }
}
