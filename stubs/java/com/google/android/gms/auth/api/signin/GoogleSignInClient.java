// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's intent, silent sign-in of
// the account signed in before (kept across the app's restarts), and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PostedTask;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** Status code of a call that needs an interactive sign-in first. */
    static final int SIGN_IN_REQUIRED = 4;

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return PostedTask.of(() -> {
            GoogleSignInAccount account = GoogleSignIn.stored();
            if (account == null) {
                throw new ApiException(SIGN_IN_REQUIRED, "Sign in required");
            }
            return account;
        });
    }

    public void signOut() {
        // The library's signOut returns a Task<Void>; this one returns nothing.
        GoogleSignIn.storage.edit().clear().apply();
    }
}
