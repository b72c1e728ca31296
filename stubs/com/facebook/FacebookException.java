// Stand-in for the Facebook SDK's exception: a sign-in that failed, with the Facebook app's reason.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
