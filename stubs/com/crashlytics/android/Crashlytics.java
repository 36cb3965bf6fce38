// Stand-in for com.crashlytics.android.Crashlytics (not served by the registry): a local kit that
// keeps the user e-mail and logs uncaught crashes to logcat before handing them on; it sends no
// report anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile String userEmail;

    @Override
    protected void onStart(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Uncaught exception in " + thread.getName() + " (user " + userEmail + ")", throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
