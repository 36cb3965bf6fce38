// Stand-in for com.google.firebase.FirebaseApp (firebase-common, not on the class path): a local
// registry of named Firebase apps. The default app is created on first use, as the library's
// start-up provider would do; nothing here talks to a server.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final Context applicationContext;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, String name, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.name = name;
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
            if (app == null) {
                app = new FirebaseApp(null, DEFAULT_APP_NAME, new FirebaseOptions.Builder().build());
                APPS.put(DEFAULT_APP_NAME, app);
            }
            return app;
        }
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FirebaseApp app = new FirebaseApp(appContext, name, options);
            APPS.put(name, app);
            return app;
        }
    }

    public String getName() {
        return name;
    }
}
