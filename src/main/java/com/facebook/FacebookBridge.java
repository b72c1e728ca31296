/*
 * Connects a Cocos2d-x Lua game to the Facebook SDK. A Lua caller starts login through
 * loginFacebook, which stores its Lua function id and opens login in the Facebook app. The outcome
 * arrives through the callback manager, fed by onActivityResult, or through the profile tracker,
 * and both paths end in onFacebookLogin. That method hands the stored Lua function either a JSON
 * string of token, id, link and name, or "-1", on the GL thread, and then clears the id. init must
 * run first, because every other call relies on the shared static activity reference and callback
 * manager it sets.
 */
package com.facebook;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.utils.CCLog;
import com.utils.CommonFunction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge{
    private static String TAG = "FacebookBridge";
    /**
     * Activity set by init and used for the GL thread, the UI thread and package lookups; it is
     * null until init runs.
     */
    private static AppActivity STATIC_REF;

	/**
	 * Bound to the main looper, so runnables posted through runOnMainthread run on the UI thread.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());

    private static volatile FacebookBridge instance = null;

    /**
     * The volatile field plus the second null check inside the lock ensure that concurrent first
     * calls create only one instance.
     */
    public static FacebookBridge getInstance() {
        if (instance == null) {
            synchronized (FacebookBridge.class) {
                if (instance == null) {
                    instance = new FacebookBridge();
                }
            }
        }
        return instance;
    }

    public void initApp(Application context){
        AppEventsLogger.activateApp(context);
    }

    /**
     * Must be called before loginFacebook, onActivityResult or getKeyHash, since those dereference
     * STATIC_REF or callbackManager.
     */
    public void init(AppActivity activity){
        STATIC_REF = activity;
        //----------------FacebookSdk--------------------
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // A cancelled or failed login changes no profile, so the login manager's callback answers
        // the stored Lua callback through onFacebookLogin; a successful one is left to the tracker.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
                onFacebookLogin();
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookLogin();
            }
        });
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                CCLog.e(TAG, "FacebookBridge onCurrentProfileChanged:");
                onFacebookLogin();
            }
        };
        // Runs last because it reads the package name and signatures through STATIC_REF, which is
        // set above.
        getKeyHash();
    }

    private static CallbackManager callbackManager;

    private static String facebookToken = "";
    private static String facebookId = "";
    private static String facebookName = "";
    private static ProfileTracker profileTracker;
    /**
     * Lua function id of the pending login caller; -1 means nobody is waiting, and each posted
     * reply resets it to -1.
     */
    private static int loginFacebookSuccId = -1;

    /**
     * Success needs both a current profile and a current access token. The reply is then, for
     * example, {"token":"…","id":"…","link":"…","name":"…"}, and in every other case it is "-1".
     */
    public void onFacebookLogin(){
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (profile != null & accessToken != null) {
            facebookToken = accessToken.getToken();
            facebookId = profile.getId();
            facebookName = profile.getName();
            CCLog.e(TAG, "FacebookBridge facebookName:" + facebookName);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", facebookToken);
                jsonObject.put("id", facebookId);
                jsonObject.put("link", profile.getLinkUri());
                jsonObject.put("name", facebookName);
                final String result = jsonObject.toString();
                // A profile change with no pending caller still refreshes the cached token, id and
                // name, but it calls no Lua function.
                if(loginFacebookSuccId > 0) {
                    CCLog.e(TAG, "FacebookBridge json:" + facebookId);
                    CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess  1");
                    CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess  11:" + facebookId);
                    // Lua functions are called on the GL thread, and the id is reset there as
                    // well, after the call has used it.
                    STATIC_REF.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, result);
                            loginFacebookSuccId = -1;
                        }
                    });
                }
                else{
                    CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess 2");
                    if(loginFacebookSuccId > 0) {
                        STATIC_REF.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");
                                loginFacebookSuccId = -1;
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // After a JSON failure the session is logged out and the waiting caller gets "-1".
                LoginManager.getInstance().logOut();
                if(loginFacebookSuccId > 0) {
                    STATIC_REF.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");
                            loginFacebookSuccId = -1;
                        }
                    });
                }
                CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess 3");
            }
        } else {
            // A missing profile or token, for example after a cancelled login, is reported to the
            // waiting caller as "-1".
            if(loginFacebookSuccId > 0) {
                STATIC_REF.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");
                        loginFacebookSuccId = -1;
                    }
                });
            }
        }
    }

    /**
     * The activity has to forward its results here so that the login result can reach the callback
     * registered in init.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        CCLog.e(TAG, "FacebookBridge onActivityResult:" + "resultCode-->" + resultCode );
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The id is stored before the install check. When launchAppDetail is taken, the id stays
     * pending until a later profile change or login result answers it.
     */
    public static void loginFacebook(int callback){
        CCLog.e(TAG, "FacebookBridge loginFacebook:");
		loginFacebookSuccId = callback;
        if(true == CommonFunction.checkAppInstalled("com.facebook.katana")){
            STATIC_REF.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // KATANA_ONLY restricts login to the Facebook app and requests the
                    // public_profile and email read permissions; LoginManager is driven from the
                    // UI thread.
                    LoginManager.getInstance()
                            .setLoginBehavior(LoginBehavior.KATANA_ONLY)
                            .logInWithReadPermissions(STATIC_REF, Arrays.asList("public_profile", "email"));
                }
            });
        }
        else{
            CommonFunction.launchAppDetail(STATIC_REF, "com.facebook.katana");
        }
    }

    public static void logout(){
        CCLog.e(TAG, "FacebookBridge logout:");
        LoginManager.getInstance().logOut();
    }

    /**
     * Returns the text "true" only for a non-null, unexpired token; a null or expired token gives
     * "false".
     */
    public static String isLoggedFB(String event){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String logged = (accessToken != null && !accessToken.isExpired()) + "";
        CCLog.e(TAG, "FacebookBridge isLoggedFB:" + logged);
        return logged;
    }


    /**
     * Logs one Base64 key hash for each signing signature of the package. Lookup or algorithm
     * failures are only logged and never thrown to the caller.
     */
    public static void getKeyHash(){
        try {
            CCLog.e("KeyHash:","getPackageName:" + STATIC_REF.getPackageName());
            PackageInfo info = STATIC_REF.getPackageManager().getPackageInfo(
                    STATIC_REF.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1, and Base64.DEFAULT ends the logged string with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(),Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            CCLog.e("KeyHash:","name not found:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            CCLog.e("KeyHash:","no such an algorithm::" + e.toString());
        }
    }


    private static void runOnMainthread(Runnable runnable) {
		// Runs the runnable on the main thread after a 50 ms delay rather than at once.
		sHandler.postDelayed(runnable, 50 );
	}


    public void onDestroy(){
        // Stops the tracker so that later profile changes no longer trigger onFacebookLogin
        // through this activity.
        if(profileTracker != null)
            profileTracker.stopTracking();
    }
}
