// Stand-in for Firebase's FirebaseApp: the default app, started once by initializeApp; the
// services (here remote config) ask for it and fail before it is started.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts the default app; a later call returns the one already started. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
