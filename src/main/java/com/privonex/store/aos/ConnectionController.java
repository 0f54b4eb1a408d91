/*
 * Finds a Google account that is signed in and already holds every scope the given sign-in options
 * request. SavedGamesController asks for it before each snapshot call, so a null here means the
 * snapshot is never opened.
 */
package com.privonex.store.aos;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Tells whether a Google account is signed in with the scopes the sign-in options ask for, and
 * gives that account to the saved-games controller.
 */
public class ConnectionController
{
    private final Activity activity;
    private final GoogleSignInOptions signInOptions;

    public ConnectionController(Activity activity, GoogleSignInOptions signInOptions, GodotCallbacksUtils godotCallbacksUtils)
    {
        this.activity = activity;
        this.signInOptions = signInOptions;
    }

    /**
     * The last signed-in account when it holds the options' scopes, otherwise null.
     */
    public GoogleSignInAccount getSignedInAccount()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // An account that is present but signed in with fewer scopes, for example without the
        // options' extra scope, fails hasPermissions and counts as no account.
        if (account != null && GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()))
        {
            return account;
        }
        return null;
    }
}
