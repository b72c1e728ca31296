// Stand-in for the Facebook SDK's login result, handed to the callback of a successful sign-in;
// its token and profile are the current AccessToken and Profile.
package com.facebook.login;

public class LoginResult {
}
