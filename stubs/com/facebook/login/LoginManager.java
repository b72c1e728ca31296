// Stand-in for the Facebook SDK's login manager: starts the Facebook app for a result and, on
// RESULT_OK, makes the token and profile it returned ("access_token", "expires_in" seconds,
// "user_id", "name", "link") the current ones; the registered callback hears of a success, a
// cancel (RESULT_CANCELED) or an error (no token; the reason in "error").
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

/**
 * The callback manager passed to registerCallback is ignored and the callback is kept on the
 * manager itself. The behaviour starts at KATANA_ONLY, where the real SDK defaults to
 * NATIVE_WITH_FALLBACK, and it only appears in a log line. Nothing here checks the requested
 * permissions.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    public static final int REQUEST_CODE = 64206;
    private static final long DEFAULT_EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;
    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.KATANA_ONLY;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        loginBehavior = behavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent()
                .setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
                .putExtra("scope", TextUtils.join(",", permissions));
        Log.d(TAG, "logInWithReadPermissions " + loginBehavior + " " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            long expiresIn = data.getLongExtra("expires_in", DEFAULT_EXPIRES_IN_SECONDS);
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token"),
                    System.currentTimeMillis() + expiresIn * 1000));
            String link = data.getStringExtra("link");
            Profile.setCurrentProfile(new Profile(data.getStringExtra("user_id"), data.getStringExtra("name"),
                    link == null ? null : Uri.parse(link)));
            if (callback != null) {
                callback.onSuccess(new LoginResult());
            }
        } else if (callback != null && resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (callback != null) {
            callback.onError(new FacebookException(data == null ? null : data.getStringExtra("error")));
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
