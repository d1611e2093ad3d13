// Stand-in for Google Sign-In's GoogleSignIn: reads the account from the sign-in screen's result
// data and keeps the signed-in account in the app's sign-in storage (shared preferences, as the
// library does), so it outlives the app's process. resultFor builds the data that the
// sign-in screen gives back (what a test playing that screen sends).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PostedTask;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "com.google.android.gms.auth.EXTRA_ACCOUNT_ID";
    public static final String EXTRA_NAME = "com.google.android.gms.auth.EXTRA_ACCOUNT_NAME";
    /** Status code of a sign-in the user left without choosing an account. */
    static final int SIGN_IN_CANCELLED = 12501;

    /** The app's sign-in storage, opened by getClient and getLastSignedInAccount. */
    static SharedPreferences storage;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        getLastSignedInAccount(activity);
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        storage = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        return stored();
    }

    static GoogleSignInAccount stored() {
        String id = storage.getString(EXTRA_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, storage.getString(EXTRA_NAME, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
        return PostedTask.of(() -> {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (id == null) {
                throw new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled");
            }
            // Without an earlier getClient or getLastSignedInAccount, storage is null and the task
            // fails here; the library needs no such call first.
            storage.edit().putString(EXTRA_ID, id).putString(EXTRA_NAME, data.getStringExtra(EXTRA_NAME)).apply();
            return stored();
        });
    }

    public static boolean hasPermissions(GoogleSignInAccount account) {
        return account != null;
    }

    /** The result data of the sign-in screen when the user chose this account. */
    public static Intent resultFor(String displayName, String id) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, displayName);
    }
}
