// Stand-in for the Facebook SDK's callback: how a sign-in through the Facebook app ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
