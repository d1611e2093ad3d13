/*
 * Wraps the app's single FirebaseRemoteConfig in a process-wide singleton that moves through two
 * asynchronous stages. initialize applies the fetch settings and sets the initialized flag once
 * that settings task succeeds. loadConfig refuses to run before then; it registers an XML defaults
 * resource if one exists, then calls fetchAndActivate, whose success sets the fetched flag and
 * fires the listener. Until both flags are set, hasParameter reports false and getString returns
 * the caller's default.
 */
package app.google;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.zenvira.library.Logger;

/**
 * Singleton around FirebaseRemoteConfig. Call initialize() first, wait for isInitialized(), then
 * call loadConfig(). Ready means the settings were applied and a fetch succeeded.
 */
public class RemoteConfig {
	/**
	 * Called only after a successful fetch; a failed fetch logs and never calls it, so callers
	 * waiting on it must not assume it will run.
	 */
	public interface RemoteConfigListener {
		void onComplete();
	}

	private boolean fetched = false;
	private boolean initialized = false;
	private final Context context;
	private FirebaseRemoteConfig config;

	private static RemoteConfig instance;

	private RemoteConfig(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("RemoteConfigHelper cannot be created with null Context.");
		}
		// Keeps the application context, so the singleton does not hold an activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Re-checks both guards because it is reached from the asynchronous defaults callbacks as well
	 * as directly from loadConfig.
	 */
	private void fetchConfig(final RemoteConfigListener callback) {
		if (isReady()) {
			Logger.logDebug("RemoteConfigHelper", "RemoteConfig already open. Skipping open.");
			return;
		}

		if (!isInitialized()) {
			Logger.logError("RemoteConfigHelper", "RemoteConfig has not been initialized!");
			return;
		}

		// A failed task reaches both listeners, but only the completion listener can invoke the
		// caller's callback, and only on success.
		config.fetchAndActivate().addOnCompleteListener(task -> onFetchComplete(callback, task)).addOnFailureListener(e -> onFetchFailed(e));
	}

	private void onFetchComplete(RemoteConfigListener callback, Task<Boolean> task) {
		// A false result only means nothing new was activated; the active values are still ready.
		boolean succeeded = task.isSuccessful();
		if (succeeded) {
			Logger.logDebug("RemoteConfigHelper", "RemoteConfig fetch completed succecssfully.");
			fetched = true;
			if (callback != null) {
				callback.onComplete();
			}
		} else {
			Logger.logError("RemoteConfigHelper", "RemoteConfig fetch failed!");
			fetched = false;
		}
	}

	private void onFetchFailed(Exception e) {
		Logger.logError("RemoteConfigHelper", "RemoteConfig fetch failed: " + e.getMessage());
		fetched = false;
	}

	/**
	 * Runs after initialize has returned, so isInitialized stays false until the settings task
	 * finishes; a loadConfig call before then just logs and returns.
	 */
	private void onInitComplete(Task<Void> task) {
		if (task.isSuccessful()) {
			initialized = true;
		}
	}

	private void onInitFailed(Exception e) {
		Logger.logError("RemoteConfigHelper", "Failed to initialize firebase: " + e.getMessage());
		initialized = false;
	}

	private void onDefaultsSet(RemoteConfigListener callback, Task<Void> task) {
		// A failed task is left to onDefaultsFailed, which fetches as well.
		if (task.isSuccessful()) {
			fetchConfig(callback);
		}
	}

	private void onDefaultsFailed(RemoteConfigListener callback, Exception e) {
		Logger.logError("RemoteConfigHelper", "Failed to set default values: " + e.getMessage());
		fetchConfig(callback);
	}

	/**
	 * The first caller's context builds the instance; contexts passed on later calls are ignored.
	 */
	public static synchronized RemoteConfig getInstance(Context context) {
		if (instance == null) {
			instance = new RemoteConfig(context);
		}
		return instance;
	}

	public boolean hasParameter(String key) {
		boolean exists = false;
		if (isReady()) {
			FirebaseRemoteConfigValue value = config.getValue(key);
			// A value of a key that is neither fetched nor a default counts as absent.
			if (value != null && value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
				exists = true;
			}
		}
		return exists;
	}

	public int getDefaultsResId() {
		// getIdentifier returns 0 when the app has no res/xml/remote_config_defaults, which
		// loadConfig treats as having no defaults.
		return context.getResources().getIdentifier("remote_config_defaults", "xml", context.getPackageName());
	}

	public void initialize(boolean developerMode) {
		if (initialized) {
			return;
		}

		try {
			// Minimum fetch interval in seconds: with 3600, a fetch within an hour of the last one
			// reuses the cached values.
			long cacheExpiration = 3600;

			Logger.logDebug("RemoteConfigHelper", "Initializing RemoteConfig with developer mode: " + developerMode);
			// If your app is using developer mode, cacheExpiration is set to 0, so each fetch will retrieve values from the service.
			if (developerMode) {
				cacheExpiration = 0;
			}

			FirebaseRemoteConfigSettings.Builder settings = new FirebaseRemoteConfigSettings.Builder();
			settings.setMinimumFetchIntervalInSeconds(cacheExpiration);

			config = FirebaseRemoteConfig.getInstance();
			config.setConfigSettingsAsync(settings.build()).addOnCompleteListener(task -> onInitComplete(task)).addOnFailureListener(e -> onInitFailed(e));
		} catch (Exception e) {
			Logger.logError("RemoteConfigHelper", "Failed to initialize RemoteConfig: " + e.getMessage());
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Once true, loadConfig returns at once without fetching again.
	 */
	public boolean isReady() {
		return fetched && initialized && config != null;
	}

	public void loadConfig(final RemoteConfigListener callback) {
		if (isReady()) {
			Logger.logDebug("RemoteConfigHelper", "RemoteConfig already open. Skipping open.");
			return;
		}

		if (!isInitialized()) {
			Logger.logError("RemoteConfigHelper", "RemoteConfig has not been initialized!");
			return;
		}

		// Set default Remote Config parameter values.
		final int defaults = getDefaultsResId();
		// Without a defaults resource the fetch goes ahead directly, so keys the server does not
		// send are reported absent by hasParameter.
		if (defaults == 0) {
			Logger.logWarning("RemoteConfigHelper", "WARNING: No default container resource id provided.");
			fetchConfig(callback);
		} else {
			config.setDefaultsAsync(defaults).addOnCompleteListener(task -> onDefaultsSet(callback, task)).addOnFailureListener(e -> onDefaultsFailed(callback, e));
		}
	}

	public String getString(final String key, final String defaultValue) {
		String remoteValue = defaultValue;
		if (hasParameter(key)) {
			String value = config.getString(key);
			// An empty remote string also falls back: if key "banner" holds "" on the server,
			// getString("banner", "off") returns "off".
			if (value != null && value.length() != 0) {
				remoteValue = value;
			}
		}
		return remoteValue;
	}
}
