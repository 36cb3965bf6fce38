// Stand-in for com.badoo.mobile:android-weak-handler (com.badoo.mobile.util.WeakHandler), which the
// registry does not serve. Only the members the app calls; runnables and messages go to a plain
// android.os.Handler on the creating thread's looper (or the main looper).
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WeakHandler {

    private final Handler handler;

    public WeakHandler() {
        this((Handler.Callback) null);
    }

    public WeakHandler(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        // A thread without a looper falls back to the main looper here; the library's constructor
        // throws instead, as a plain Handler does.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
