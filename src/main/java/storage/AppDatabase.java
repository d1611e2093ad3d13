/*
 * Reads and writes boolean flags in a private shared-preferences file named "app_database". Each
 * getInstance builds a new wrapper over the application context, so the wrapper never keeps an
 * activity alive. Writes use apply: they are saved in the background, and a read made right after
 * already sees them.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small key-value store, kept across restarts in the app's shared preferences.
 */
public class AppDatabase
{
    private static final String NAME = "app_database";

    private final SharedPreferences prefs;

    private AppDatabase(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static AppDatabase getInstance(Context context)
    {
        return new AppDatabase(context);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }
}
