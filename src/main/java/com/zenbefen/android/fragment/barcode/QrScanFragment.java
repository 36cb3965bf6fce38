/*
 * Base for the camera scanner fragments. It holds the scan settings, an ordered list of
 * QrScanListener objects, the values already scanned and error messages keyed by scanned value.
 * Subclasses run the camera and call onScanned; this class gives each new value to the listeners
 * and answers repeats with the stored error. The options menu switches autofocus, stores the
 * choice in the application's UI preferences and hands it to the subclass through setAutoFocus.
 */
package com.zenbefen.android.fragment.barcode;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.qr.QrViewListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class QrScanFragment extends CommunicationFragment implements QrViewListener {

    /**
     * Filled through putErrorMessage and read only for values already in scannedValues.
     */
    protected final HashMap<String, String> errorMessages = new HashMap<>();
    /**
     * Every value that has reached onScanned; never cleared here, so a value is offered to
     * listeners at most once per fragment instance.
     */
    protected final HashSet<String> scannedValues = new HashSet<>();
    protected final ArrayList<QrScanListener> listeners = new ArrayList<>();

    protected boolean autoFocus = true;

    /**
     * Read by the subclasses when they set up detection formats.
     */
    protected boolean qrEnabled = true;
    protected boolean barcodeEnabled = false;

    public QrScanFragment() {
        // Without this the fragment's menu callbacks are not called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("autoFocus", autoFocus);
        outState.putBoolean("qrCode", qrEnabled);
        outState.putBoolean("barCode", barcodeEnabled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins on recreation and a fresh fragment takes the stored preference; both
        // default to true. Subclasses call super first, so they read the final value.
        if (savedInstanceState != null) {
            autoFocus = savedInstanceState.getBoolean("autoFocus", true);
        } else {
            FragmentActivity activity = getActivity();
            BaseApplication application = (BaseApplication) activity.getApplication();
            autoFocus = application.getUiPrefs().getBoolean("autoFocusOn", true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.MenuRes.qr, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The two visibilities are opposite, so exactly one item shows: the on item while
        // autofocus is on, the off item otherwise.
        MenuItem autoFocusOn = menu.findItem(AppResources.IdRes.action_autofocus_on);
        autoFocusOn.setVisible(autoFocus);
        MenuItem autoFocusOff = menu.findItem(AppResources.IdRes.action_autofocus_off);
        autoFocusOff.setVisible(!autoFocus);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // Icons take the header text colour; mutate gives each drawable its own state so the
        // filter does not reach other uses of the same icon resource.
        int color = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()).getColor());
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item shows the current state, so tapping it selects the opposite: the on item turns
        // autofocus off.
        if (item.getItemId() == AppResources.IdRes.action_autofocus_on) {
            toggleAutoFocus(false);
            return true;
        }
        if (item.getItemId() == AppResources.IdRes.action_autofocus_off) {
            toggleAutoFocus(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleAutoFocus(boolean newAutoFocus) {
        // Updates the field, writes the preference asynchronously with apply, applies the mode
        // through the subclass, then invalidates the menu so onPrepareOptionsMenu swaps the
        // visible item.
        autoFocus = newAutoFocus;
        BaseApplication application = (BaseApplication) getActivity().getApplication();
        application.getUiPrefs()
                .edit()
                .putBoolean("autoFocusOn", newAutoFocus)
                .apply();

        setAutoFocus(newAutoFocus);

        //invalidate menu
        getActivity().invalidateOptionsMenu();
    }

    protected abstract void setAutoFocus(boolean autoFocus);

    @Override
    public void onScanned(String data) {
        // Only the first scan of a value reaches listeners. A repeat shows its stored error
        // instead: the not-public message as a dialog, any other non-empty error as the generic
        // not-Zenbefen snackbar. A repeat with no stored error does nothing.
        if (scannedValues.contains(data)) {
            String errorMessage = errorMessages.get(data);
            if (!TextUtils.isEmpty(errorMessage)) {
                if (errorMessage.equals(getString(AppResources.StringRes.error_qr_not_public))) {
                    showMessageDialog(errorMessage);
                } else {
                    showSnackbar(AppResources.StringRes.error_qr_not_zenbefen, Snackbar.LENGTH_LONG);
                }
            }
        } else {
            scannedValues.add(data);

            // Listeners run in insertion order and the first one returning true stops the loop.
            // The value is already in scannedValues, so it is not offered again even if no
            // listener took it.
            for (QrScanListener listener : listeners) {
                if (listener.onScanResult(data)) {
                    break;
                }
            }
        }
    }

    @Override
    public void onCameraFailed() {
        showMessageDialog(getString(AppResources.StringRes.error_camera_failed));
    }

    public void addListener(QrScanListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Makes the listener the only one.
     */
    public void setQrScanListener(QrScanListener listener) {
        this.listeners.clear();
        this.listeners.add(listener);
    }

    public void setCallback(QrScanListener callback) {
        setQrScanListener(callback);
    }

    public void putErrorMessage(String link, String error) {
        // Keyed by the scanned text; a later call for the same value replaces the error, and only
        // repeats of that value show it.
        this.errorMessages.put(link, error);
    }

    private void showMessageDialog(String errorMessage) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Any earlier dialog under the same tag is removed in the same transaction, so this
        // fragment's child manager holds at most one message dialog under that tag.
        Fragment prev = fragmentManager.findFragmentByTag("message_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment dialogFragment = MessageDialogFragment.newInstance(errorMessage);
        dialogFragment.show(ft, "message_dialog");
    }

    protected abstract void showSnackbar(int message, int duration);

}
