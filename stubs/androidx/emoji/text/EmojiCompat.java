// Stand-in for androidx.emoji.text.EmojiCompat (androidx.emoji is not served by the registry).
// There is no emoji font in this build, so loading has failed from the start: registered callbacks
// get onFailed on the main thread, and process() hands text back unchanged.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {

    private static EmojiCompat instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<InitCallback> initCallbacks = new ArrayList<>();
    private final Throwable loadFailure = new IllegalStateException("No emoji font is available");

    private EmojiCompat() {
    }

    /**
     * This stub creates the instance on first call, unlike the library, whose get() throws
     * IllegalStateException unless EmojiCompat.init ran first.
     */
    public static synchronized EmojiCompat get() {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        return instance;
    }

    public void registerInitCallback(final InitCallback initCallback) {
        synchronized (initCallbacks) {
            initCallbacks.add(initCallback);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (initCallbacks) {
                    registered = initCallbacks.contains(initCallback);
                }
                if (registered) {
                    initCallback.onFailed(loadFailure);
                }
            }
        });
    }

    public void unregisterInitCallback(InitCallback initCallback) {
        synchronized (initCallbacks) {
            initCallbacks.remove(initCallback);
        }
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    public abstract static class InitCallback {

        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }
}
