/*
 * Static helpers that turn dp and sp sizes into pixels, classify the screen, push views through
 * layout, and answer network, Wi-Fi and Bluetooth questions from system services. Every dp
 * conversion goes through dpToPxExact. The many alias names only choose among its exact float, a
 * rounded int, or a rounded size that never drops a positive dp to 0. The layout helpers build on
 * requestLayout, which defers itself when called during a layout pass. The Bluetooth checks share
 * findConnected. No state is kept; each call reads the current Context.
 */
package com.zenbefen.android.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Process;
import android.provider.Settings;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenbefen.android.themes.styles.TextStyle;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Unit conversions (dp/sp to px), screen, layout, network and Bluetooth helpers shared by views
 * and services.
 */
public final class DimensionUtils {

    /** Smallest width from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;
    /** Screens narrower than this count as small. */
    private static final int SMALL_SCREEN_MAX_WIDTH_DP = 360;

    /**
     * Bounds are in MHz, and is5GhzFrequency excludes both of them, so 4900 and 5900 themselves do
     * not count.
     */
    private static final int WIFI_5GHZ_MIN_FREQUENCY = 4900;
    private static final int WIFI_5GHZ_MAX_FREQUENCY = 5900;

    private DimensionUtils() {
    }

    // ---- units ----

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Exact pixel value of a dp size.
     */
    public static float dpToPxExact(float dp, Context context) {
        // applyDimension multiplies by the display density: 10 dp at density 2.625 gives 26.25 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /**
     * Pixels of a dp size, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp, Context context) {
        // Math.round rounds halves up, so the 26.25 px from 10 dp becomes 26, and 0.2 dp at
        // density 2 (0.4 px) becomes 0.
        return Math.round(dpToPxExact(dp, context));
    }

    /**
     * This and the next five aliases only forward: this one rounds through dpToPx, and the float
     * ones return the exact value unchanged.
     */
    public static int dpToPxInt(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static float dpToPxFloat(float dp, Context context) {
        return dpToPxExact(dp, context);
    }

    public static float dpToPixel(float dp, Context context) {
        return dpToPxExact(dp, context);
    }

    public static float dpToPixels(float dp, Context context) {
        return dpToPxExact(dp, context);
    }

    public static float dipToPixels(float dp, Context context) {
        return dpToPxExact(dp, context);
    }

    public static float toPxFloat(float dp, Context context) {
        return dpToPxExact(dp, context);
    }

    /**
     * Pixel size as used for view dimensions: rounded, and at least 1 px for any positive dp.
     */
    public static int dpToPixelSize(float dp, Context context) {
        float px = dpToPxExact(dp, context);
        int size = Math.round(px);
        // 0.3 dp at density 1.5 is 0.45 px, which rounds to 0 and is raised to 1. A size of 0 dp
        // or a negative size is never raised: -0.3 dp still gives 0.
        if (size == 0 && px > 0) {
            return 1;
        }
        return size;
    }

    public static int dipToPixelSize(float dp, Context context) {
        return dpToPixelSize(dp, context);
    }

    public static int dipToPixel(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int toPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int toPx(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /**
     * Pixels of an sp size (follows the user's font scale), rounded.
     */
    public static int spToPx(float sp, Context context) {
        // The sp unit multiplies by both the density and the user's font scale: 14 sp at density 2
        // and font scale 1.3 gives 36.4, which rounds to 36.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    /**
     * A theme text size (sp) adapted to the screen, still in sp: larger on tablets, smaller on
     * small screens (TextStyle.getScaledSize).
     */
    public static int getTextSize(int size, Context context) {
        // The result is still in sp and needs an sp conversion, for example through setTextSize
        // below, before it is a pixel size.
        return TextStyle.getScaledSize(context, size);
    }

    // ---- screen ----

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a phone in landscape never
        // counts as a tablet; exactly 600 does count.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isSmallScreen(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int sizeMask = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Either test is enough: the legacy small size bucket, or a smallest width below 360 dp. A
        // screen exactly 360 dp wide is not small.
        return sizeMask == Configuration.SCREENLAYOUT_SIZE_SMALL
                || configuration.smallestScreenWidthDp < SMALL_SCREEN_MAX_WIDTH_DP;
    }

    /**
     * True when the user changed the system font scale.
     */
    public static boolean isTextScaled(Context context) {
        // Exact comparison: any scale other than 1.0, such as 0.85 or 1.15, counts as scaled.
        return context.getResources().getConfiguration().fontScale != 1f;
    }

    // ---- views ----

    public static void setTextSize(TextView textView, int sp) {
        // The size is taken as sp, so the TextView applies density and font scale itself; passing
        // a pixel value from spToPx here would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public static void setMaxLines(TextView textView, int maxLines) {
        textView.setMaxLines(maxLines);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    public static void linkify(TextView textView, int mask) {
        Linkify.addLinks(textView, mask);
    }

    /**
     * Requests a layout pass; inside a running layout pass it is posted to run after it.
     */
    public static void requestLayout(final View view) {
        // A requestLayout issued while the view is in its own layout pass may not take effect in
        // that pass. Posting queues it on the view's message queue, so it runs once the pass is
        // done.
        if (view.isInLayout()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                }
            });
        } else {
            view.requestLayout();
        }
    }

    /**
     * Re-measures the view and its parent chain, and redraws it.
     */
    public static void refreshLayout(View view) {
        // requestLayout alone may not redraw the view when its measured size stays the same, so
        // invalidate also schedules a draw.
        requestLayout(view);
        view.invalidate();
    }

    /**
     * Marks the view for a new layout even if its parent is not laid out again.
     */
    public static void forceLayout(View view) {
        // forceLayout only flags this view and does not climb to the parent. The requestLayout
        // that follows asks for the pass in which that flag takes effect.
        view.forceLayout();
        requestLayout(view);
    }

    public static void requestRelayout(View view) {
        forceLayout(view);
    }

    /**
     * FlexboxLayout caches its flex lines; after a justify change its children are laid out again
     * only once each child is marked dirty.
     */
    public static void fixFlexboxLayout(FlexboxLayout layout) {
        // Children are flagged before the layout itself, so the next pass measures each of them
        // instead of reusing cached results.
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).forceLayout();
        }
        forceLayout(layout);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used, which still identifies
        // the activity's window for the keyboard.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- system ----

    public static int checkSelfPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid. The result is
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, not a boolean.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean isWebViewAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }

    /**
     * Android id of this device, used as the app device id towards the server.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available here, whereas isNetworkConnected
        // below requires a finished connection; no active network gives false in both.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean is5GhzFrequency(int frequency) {
        // Strict bounds: 5180 MHz is 5 GHz, while 2412 MHz and exactly 4900 MHz are not.
        return frequency > WIFI_5GHZ_MIN_FREQUENCY && frequency < WIFI_5GHZ_MAX_FREQUENCY;
    }

    /**
     * Keeps only open networks: removes every result whose capabilities name WEP, PSK or EAP.
     */
    public static void filterScanResults(List<ScanResult> results) {
        // Entries are removed in place through the iterator, so the list must be modifiable; a
        // null capabilities string keeps its entry.
        Iterator<ScanResult> iterator = results.iterator();
        while (iterator.hasNext()) {
            String capabilities = iterator.next().capabilities;
            // Matching is a case-sensitive substring search: "[WPA2-PSK-CCMP][ESS]" is removed,
            // while "[ESS]" is kept.
            if (capabilities != null
                    && (capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP"))) {
                iterator.remove();
            }
        }
    }

    // ---- bluetooth ----

    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True when the device has a Bluetooth adapter and it is switched on.
     */
    public static boolean isBluetoothAvailable(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * True when a bonded device with this MAC address is connected.
     */
    public static boolean isDeviceConnected(Context context, String address) {
        return findConnected(context, address, true);
    }

    /**
     * True when a bonded device with this name (or address) is connected.
     */
    public static boolean isBluetoothConnected(Context context, String name) {
        return findConnected(context, name, false);
    }

    private static boolean findConnected(Context context, String key, boolean byAddress) {
        // Null or empty keys, and a missing or disabled adapter, end the search before any
        // Bluetooth query.
        if (key == null || key.isEmpty() || !isBluetoothAvailable(context)) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        try {
            if (manager != null) {
                // First pass: devices with a GATT connection, which need not be bonded.
                for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT)) {
                    if (matches(device, key, byAddress)) {
                        return true;
                    }
                }
            }
            // Second pass: bonded devices that match the key and report a connection through
            // isConnected. A null bonded set skips this pass.
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    if (matches(device, key, byAddress) && isConnected(device)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            // Without the Bluetooth permission these queries throw SecurityException, which is
            // reported as not connected.
            return false;
        }
        return false;
    }

    private static boolean matches(BluetoothDevice device, String key, boolean byAddress) {
        if (key.equalsIgnoreCase(device.getAddress())) {
            return true;
        }
        // Addresses compare case-insensitively, so "aa:bb:cc:dd:ee:ff" matches
        // "AA:BB:CC:DD:EE:FF". Names are tried only when byAddress is false and must match
        // exactly, case included; a device without a name never matches.
        return !byAddress && key.equals(device.getName());
    }

    /**
     * BluetoothDevice.isConnected is not public API, so it is looked up at run time.
     */
    private static boolean isConnected(BluetoothDevice device) {
        try {
            Object result = device.getClass().getMethod("isConnected").invoke(device);
            // Any reflection failure, or a result that is not a Boolean, counts as not connected.
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            return false;
        }
    }

}
