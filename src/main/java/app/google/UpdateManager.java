/*
 * Runs a license check through a lazily built LicenseVerifier kept in a process-wide singleton.
 * setup stores the key and salt statically, setEnabled turns checking on, and checkAccess builds a
 * verifier when none is usable, then asks it for a result. Each allow, deny or error callback
 * releases the verifier and marks a rebuild as pending, so every checkAccess after a result starts
 * with a fresh verifier. The latest reported reason is kept for getLastPolicy.
 */
package app.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvira.library.Logger;
import com.zenvira.library.PermissionUtils;
import com.zenvira.library.Utils;

import licensing.LicenseCallback;
import licensing.LicenseVerifier;
import licensing.SaltedObfuscator;
import licensing.ServerPolicy;

public class UpdateManager {
	public interface PolicyCallback {
		void onPolicyUpdated(int reason);
	}

	private boolean enabled;
	private Context context;
	private boolean debugLogging;

	private LicenseVerifier checker;
	/**
	 * Set after a verifier is destroyed; even with a non-null checker it makes isReady false so
	 * the verifier is rebuilt.
	 */
	private boolean checkPending = false;
	/**
	 * -1 until initChecker first succeeds; after that it holds the last reason passed to onAllow
	 * or onDontAllow.
	 */
	private int lastPolicy = -1;

	private static String licenseKey = "";
	private static byte[] salt;
	private static UpdateManager instance;

	private UpdateManager(Context context) {
		debugLogging = false;
		enabled = false;
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		this.context = context.getApplicationContext();
	}

	private void releaseChecker() {
		if (checker != null) {
			checker.destroy();
			// checker itself is left non-null; only this flag makes isReady false and forces
			// checkAccess to rebuild.
			checkPending = true;
		}
	}

	private boolean initChecker() {
		try {
			String licenseKey = UpdateManager.licenseKey;
			byte[] salt = UpdateManager.salt;
			if (licenseKey == null || licenseKey.length() == 0 || salt == null || salt.length == 0) {
				Logger.logError("LicenseHelper", "LicenseHelper has not been setup correctly. Please verify setup!");
				return false;
			}

			String deviceID = Utils.getDeviceId(context);
			SaltedObfuscator obfuscator = new SaltedObfuscator(salt, context.getPackageName(), deviceID);
			ServerPolicy _policy = new ServerPolicy(context, obfuscator);
			checker = new LicenseVerifier(context, _policy, licenseKey);

			// Default policy until the first check reports a state.
			if (lastPolicy == -1) {
				lastPolicy = 291;
			}

			checkPending = false;
			return true;
		} catch (Exception e) {
			Logger.logError("LicenseHelper", "Failed to initialize LicenseChecker: " + e.getMessage());
			// Clearing checker makes isReady false, so the next checkAccess retries the whole
			// build.
			checker = null;
			return false;
		}
	}

	private boolean isReady() {
		return checker != null && !checkPending;
	}

	private void openPlayStoreUrl() {
		try {
			String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
			Logger.logDebug("LicenseHelper", "Attempting to open resolution url with compat method: " + url);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The stored context is the application context, and starting an activity from a
			// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Restricts the intent to the Play Store app; if that app is missing, startActivity
			// throws and the catch below only logs.
			i.setPackage("com.android.vending");
			context.startActivity(i);
		} catch (Exception e) {
			Logger.logError("LicenseHelper", "Failed to open license url via compat method: " + e.getMessage());
		}
	}

	private class LicenseServerCheckerCallback implements LicenseCallback {
		private PolicyCallback callback;

		public LicenseServerCheckerCallback(PolicyCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onDontAllow(int policyReason) {
			if (debugLogging) {
				Logger.logDebug("LicenseHelper", "Policy updated with state: " + policyReason);
			}
			lastPolicy = policyReason;
			if (callback != null) {
				callback.onPolicyUpdated(lastPolicy);
			}
			releaseChecker();
		}

		@Override
		public void onAllow(int policyReason) {
			if (debugLogging) {
				Logger.logDebug("LicenseHelper", "Policy updated with state: " + policyReason);
			}
			lastPolicy = policyReason;
			if (callback != null) {
				callback.onPolicyUpdated(lastPolicy);
			}
			releaseChecker();
		}

		/**
		 * An error leaves lastPolicy unchanged and never calls the PolicyCallback, so the caller
		 * hears nothing for this check.
		 */
		@Override
		public void onApplicationError(int errorCode) {
			Logger.logError("LicenseHelper", "Licensing application error: " + errorCode);
			if (debugLogging) {
				Utils.showLongToast(context, "Licensing application error: " + errorCode);
			}
			releaseChecker();
		}
	}

	public static void setup(String licenseKey, byte[] salt) {
		// Must run before the first checkAccess: initChecker reads these statics and fails while
		// either is null or empty.
		UpdateManager.licenseKey = licenseKey;
		UpdateManager.salt = salt;
	}

	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	public void checkAccess(PolicyCallback callback) {
		if (!enabled) {
			return;
		}

		// Also taken after every completed check, since each callback releases the verifier.
		if (!isReady()) {
			if (debugLogging) {
				Logger.logDebug("LicenseHelper", "CheckAccess: Initializing with permission: " + PermissionUtils.hasPermission(context, "com.android.vending.CHECK_LICENSE"));
			}
			if (!initChecker()) {
				Logger.logError("LicenseHelper", "CheckAccess failed: Failed to initialize.");
				return;
			}
		}

		if (debugLogging) {
			Logger.logDebug("LicenseHelper", "CheckAccess: Requesting policy update.");
		}
		// A new callback object is made per request, so the PolicyCallback passed here is the one
		// notified for this result.
		checker.checkAccess(new LicenseServerCheckerCallback(callback));
	}

	public int getLastPolicy() {
		return lastPolicy;
	}

	public void showResolution(Activity activity) {
		// Tries the verifier's own licensing URL first; with no verifier or no activity, or if
		// that call throws, it opens the store page instead.
		if (checker != null && activity != null) {
			try {
				Logger.logDebug("LicenseHelper", "Attempting to open resolution url with checker method.");
				checker.openLicensingUrl(activity);
			} catch (Exception e) {
				Logger.logError("LicenseHelper", "Failed to open license url via checker method: " + e.getMessage());
				openPlayStoreUrl();
			}
		} else {
			openPlayStoreUrl();
		}
	}

	public void setDebugLogging(boolean debugging) {
		debugLogging = debugging;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
