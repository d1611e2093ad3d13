/*
 * Starts the default Firebase app from the given context; when verbose, it logs whether
 * initializeApp returned an app, which it does not when no Firebase options can be found.
 */
package app.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.zenvira.library.Logger;

/**
 * Starts the default Firebase app, which FirebaseRemoteConfig.getInstance() needs.
 */
public class FirebaseSetup {
	public static void initialize(Context context, boolean verbose) {
		FirebaseApp app = FirebaseApp.initializeApp(context);
		if (verbose) {
			Logger.logDebug("FirebaseSetup", "Firebase app started: " + (app != null));
		}
	}
}
