/*
 * Stand-in for Firebase's FirebaseApp (not served here): the default app, which holds the
 * application context that Remote Config reads its defaults resource through. No Firebase
 * project or server is involved.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app once; later calls return the same one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context appContext = context.getApplicationContext();
            defaultApp = new FirebaseApp(appContext != null ? appContext : context);
        }
        return defaultApp;
    }

    /** @throws IllegalStateException when initializeApp has not run in this process */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
