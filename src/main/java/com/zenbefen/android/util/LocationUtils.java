/*
 * Helpers for device location: whether fine or coarse permission is granted, an intent for the
 * system location settings screen, a Google Play Services check, and whether location is switched
 * on, read through whichever API the running SDK level offers.
 */
package com.zenbefen.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationUtils {

    public static boolean isLocationPermissionGranted(Context context) {
        return DimensionUtils.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || DimensionUtils.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static Intent createLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Returns false whenever Play Services is unavailable, but shows the error dialog (request
     * code 100) only while the "locAlert" flag in the UI prefs is unset. The flag is saved before
     * the dialog opens, so the dialog appears once per prefs store. The activity's Application
     * must be a BaseApplication, or the cast throws.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        BaseApplication app = (BaseApplication) activity.getApplication();
        if (result != ConnectionResult.SUCCESS) {
            SharedPreferences prefs = app.getUiPrefs();
            if (!prefs.getBoolean("locAlert", false)) {
                prefs.edit().putBoolean("locAlert", true).apply();
                googleAPI.showErrorDialogFragment(activity, result, 100);
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context) {
        // API 28 and up asks LocationManager and treats a missing service as off. Levels 19 to 27
        // read LOCATION_MODE, logging and returning false if it is absent. Older levels count
        // location as on when any provider is listed as allowed.
        if (Build.VERSION.SDK_INT >= 28) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm == null ? false : lm.isLocationEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                        android.provider.Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                AppLogger.error("LocatinUtil", "", e);
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

}
