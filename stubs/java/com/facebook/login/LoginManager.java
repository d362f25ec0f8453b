/*
 * In this stub logOut only logs, unlike Facebook's LoginManager, which clears the current access
 * token and profile.
 */
package com.facebook.login;

import android.util.Log;

/**
 * Stand-in for Facebook's sign-in (a sign-in service that can't be had here): it keeps no session,
 * and logOut only logs that it was asked.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Log.i("LoginManager", "logOut");
    }
}
