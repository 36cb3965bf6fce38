/*
 * Creates the named Firebase app once and returns the same instance afterwards. getOrInitialize
 * asks Firebase for the app by name and only when that fails builds options from string resources
 * looked up by name at runtime.
 */
package com.zenbefen.android.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * The app's own named Firebase app, used for push tokens of cloud users. Its options come from the
 * same string resources the Firebase plugin generates (google_app_id, gcm_defaultSenderId,
 * google_api_key, project_id). Without an app id there is no local Firebase app and null is
 * returned.
 */
public final class LocalFirebase {

    /**
     * A separate name keeps this app apart from the default Firebase app.
     */
    private static final String NAME = "local";

    private LocalFirebase() {
    }

    /**
     * synchronized makes the look-up-then-create step atomic, so two threads cannot both
     * initialize the name, which Firebase would reject with an exception.
     */
    public static synchronized FirebaseApp getOrInitialize(Context context) {
        try {
            // getInstance throws IllegalStateException when no app of this name exists yet, which
            // leads into the creation path.
            return FirebaseApp.getInstance(NAME);
        } catch (IllegalStateException notCreatedYet) {
            // Checked before building because an empty application id cannot form valid options.
            String appId = getString(context, "google_app_id");
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setGcmSenderId(getString(context, "gcm_defaultSenderId"))
                    .setApiKey(getString(context, "google_api_key"))
                    .setProjectId(getString(context, "project_id"))
                    .build();
            return FirebaseApp.initializeApp(context, options, NAME);
        }
    }

    private static String getString(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource is absent, mapped to null; a missing sender
        // id, key or project id thus reaches the options builder as null.
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }
}
