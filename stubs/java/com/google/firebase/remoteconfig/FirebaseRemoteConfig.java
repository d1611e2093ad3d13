// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. The server is a properties file on
// this machine, whose path is the system property "remoteconfig.values" (key=value lines); a fetch
// fails when the property is unset or the file cannot be read. Defaults come from an xml resource
// <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. Remote values win over
// defaults; an unknown key gives "".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    /** Where a value comes from: the key is unknown, a default, or fetched from the server. */
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final String VALUES_PROPERTY = "remoteconfig.values";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private long fetchInterval = 43200;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchedAt;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** Throws IllegalStateException until FirebaseApp.initializeApp has run. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig(app.getApplicationContext());
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        fetchInterval = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        // Read on the calling thread before returning; the library's task finishes later.
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the values file (again only once the fetch interval has passed since the last read)
     * and makes its values the active ones. The result is true when the active values changed.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        // The task is finished before it is returned; the library fetches over the network and
        // finishes later.
        long now = System.currentTimeMillis();
        if (fetched == null || now - fetchedAt >= fetchInterval * 1000) {
            try {
                fetched = readValues();
                fetchedAt = now;
            } catch (IOException e) {
                // Fails with the IOException itself; the library's fetch fails with a
                // FirebaseRemoteConfigException.
                return Tasks.forException(e);
            }
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) {
            return new FirebaseRemoteConfigValue(VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new FirebaseRemoteConfigValue(VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue(VALUE_SOURCE_STATIC);
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.getOrDefault(key, "");
    }

    private static Map<String, String> readValues() throws IOException {
        String path = System.getProperty(VALUES_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("No remote config values: system property " + VALUES_PROPERTY + " is not set.");
        }
        Properties values = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            values.load(in);
        }
        Map<String, String> read = new HashMap<>();
        for (String key : values.stringPropertyNames()) {
            read.put(key, values.getProperty(key));
        }
        return read;
    }
}
