/*
 * Reads and writes string settings in a private shared-preferences file named "preferences". Each
 * getInstance builds a new wrapper over the application context. Writes use apply, so they are
 * saved in the background while a read made right after already sees the new value.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept across restarts in its shared preferences.
 */
public class Preferences {
	private final SharedPreferences prefs;

	private Preferences(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public static Preferences getInstance(Context context) {
		return new Preferences(context);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
