/*
 * Stand-in for Firebase Remote Config (not served here): a config that answers from the defaults
 * XML resource the app gives it (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>),
 * read through the context of the default FirebaseApp. There is no server: a fetch completes at
 * once, successfully, and brings nothing, so there is never anything to activate.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** @throws IllegalStateException when FirebaseApp.initializeApp has not run */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        return () -> current;
    }

    /**
     * Replaces the defaults with the entries of the given XML resource. An unreadable resource
     * leaves no defaults.
     */
    public synchronized void setDefaults(int resourceId) {
        defaults.clear();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        defaults.put(key, value);
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults resource " + resourceId, e);
            defaults.clear();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /** Completes at once and successfully; the values stay as they are. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Always false: no fetch ever brings values to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** The default for the key as a long; 0 when the key is absent or not a number. */
    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
