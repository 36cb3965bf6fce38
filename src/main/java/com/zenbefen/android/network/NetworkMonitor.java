/*
 * Offers one factory, create, that starts watching at once and returns a checker whose stop ends
 * the watch. CallbackChecker registers a default-network callback and BroadcastChecker a receiver;
 * both register in their constructors and forward changes to the NetworkListener. Each drops the
 * report of the state already current at registration, so the listener hears only later changes,
 * and stop may be called more than once.
 */
package com.zenbefen.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Watches the phone's connectivity and tells a listener when the network comes and goes. From
 * Nougat on it uses a default-network callback, before that the CONNECTIVITY_ACTION broadcast.
 */
public final class NetworkMonitor {

    /**
     * On the callback path the calls come from a system background thread, on the broadcast path
     * from the main thread, so listeners must not assume either.
     */
    public interface NetworkListener {

        void onConnected();

        void onDisconnected();
    }

    /**
     * A running watch; stop it with the same context it was created with.
     */
    public static abstract class ConnectivityChecker {

        public abstract void stop(Context context);
    }

    private NetworkMonitor() {
    }

    /**
     * The caller owns the returned checker and must call stop on it, with the same context on the
     * broadcast path, to release the registration.
     */
    public static ConnectivityChecker create(Context context, NetworkListener listener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager falls back to the broadcast path, whose receiver fetches the manager
        // again on each event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectivityManager != null) {
            return new CallbackChecker(connectivityManager, listener);
        }
        return new BroadcastChecker(context, listener);
    }

    private static final class CallbackChecker extends ConnectivityChecker {

        private final ConnectivityManager connectivityManager;
        private final ConnectivityManager.NetworkCallback callback;

        /**
         * The callback reports the network that is already up right after registration; like the
         * sticky broadcast of the older path, that first report is skipped.
         */
        CallbackChecker(ConnectivityManager connectivityManager, final NetworkListener listener) {
            this.connectivityManager = connectivityManager;
            // Captured before registering so the first onAvailable can be compared with it; when
            // no network is active this is null, equals fails and nothing is skipped.
            final Network networkAtStart = connectivityManager.getActiveNetwork();
            this.callback = new ConnectivityManager.NetworkCallback() {
                // Cleared by the first event of either kind, so later reconnects to the same
                // network are reported.
                private boolean first = true;

                @Override
                public void onAvailable(Network network) {
                    // Example: with Wi-Fi W active at start, the first onAvailable(W) is dropped;
                    // if mobile M arrives first instead, it is reported, and so is W afterwards.
                    boolean initialReport = first && network.equals(networkAtStart);
                    first = false;
                    if (!initialReport) {
                        listener.onConnected();
                    }
                }

                @Override
                public void onLost(Network network) {
                    // A loss before any availability also ends the initial phase, so a later
                    // onAvailable of the start network counts as a real reconnect.
                    first = false;
                    listener.onDisconnected();
                }
            };
            // Registered only after the callback field is assigned, so events cannot arrive before
            // the checker is complete.
            connectivityManager.registerDefaultNetworkCallback(callback);
        }

        @Override
        public void stop(Context context) {
            // The platform throws IllegalArgumentException for a callback that is not registered;
            // catching it makes a second stop harmless.
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
        }
    }

    private static final class BroadcastChecker extends ConnectivityChecker {

        private final BroadcastReceiver receiver;

        /**
         * The sticky broadcast delivered on registration is skipped; only changes are reported.
         */
        BroadcastChecker(Context context, final NetworkListener listener) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // True for the replay of the last CONNECTIVITY_ACTION delivered at
                    // registration, which shows the current state rather than a change.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    // The manager is fetched per event from the receiving context; a missing
                    // manager gives null info, which is reported as disconnected.
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = NetworkUtils.getActiveNetworkInfo(manager);
                    // No active network and a network still connecting both count as disconnected.
                    if (info != null && info.isConnected()) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                }
            };
            // Registered on this context only, so stop must be given the same context to
            // unregister the receiver.
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void stop(Context context) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
        }
    }
}
