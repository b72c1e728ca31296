// Stand-in for the Facebook SDK's login behaviour: KATANA_ONLY signs in through the Facebook app.
package com.facebook.login;

public enum LoginBehavior {
    KATANA_ONLY
}
