/*
 * Runs a screen that links devices to a project by scanning QR codes. A scan layout with a
 * message, a cover image and two buttons either prompts for the camera or reports connected
 * devices. While scanning, a scanner fragment tagged "qr" replaces that layout. Each scan result
 * is stored in pendingToken and sent as an AssignTokenAction for the id from onAddEnergy. A 200
 * reply triggers GetDevicesAction, and its response brings the scan layout back, which rereads the
 * project from UserProfile.INSTANCE. Camera permission is checked before the scanner opens, and
 * subclasses decide what closing means through onCloseRequested.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.zenbefen.export.R;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.barcode.QrScanFragment;
import com.zenbefen.android.fragment.barcode.QrScanFragments;
import com.zenbefen.android.fragment.barcode.QrScanListener;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;

/**
 * Subclasses supply onCloseRequested, which receives hasDevices from the continue button, home
 * navigation and back.
 */
public abstract class QrScanActivity extends AbstractActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ConfirmDialogFragment.ConfirmPositiveListener {

    private static final String CAMERA_REQUEST_TAG = "cam_req";

    private static final String QR_FRAGMENT_TAG = "qr";

    private static final String PARAM_PROJECT_ID = "projectId";

    private static final String ACTION_SHOW_QR_SCAN = "cc.zenbefen.export.SHOW_QR_SCAN";

    /**
     * Action id that onServerResponse uses to recognize the reply to AssignTokenAction.
     */
    private static final int ASSIGN_TOKEN_ACTION_ID = 39;

    private static final int RESPONSE_OK = 200;

    private static final int CAM_REQUEST = 104;

    private ThemedButton primaryButton;
    private TextView secondaryButton;
    private ImageView coverImage;
    private TextView messageText;
    private View scanLayout;

    /**
     * Read from the saved state or, on first creation, from the launching intent's extras under
     * "projectId". It becomes -1 when a bundle lacks the key, and stays 0 when neither bundle
     * exists.
     */
    private int projectId;

    /**
     * Tint for the cover image in every layout state; white until applyTheme replaces it with the
     * theme's primary color.
     */
    private int primaryColor = Color.WHITE;

    private QrScanFragment qrScanner;

    /**
     * Only ever set to true in this class, in updateStateFromProject, once any project device has
     * a non-empty token.
     */
    private boolean hasDevices;

    /**
     * Last scanned text, kept so that a rejected assignment can be reported to the scanner against
     * the same token.
     */
    private String pendingToken;

    private final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCloseRequested(hasDevices);
        }
    };

    /**
     * Each scan result goes straight to the server for the project id from onAddEnergy. The
     * outcome is handled in onServerResponse.
     */
    private final QrScanListener qrResultListener = new QrScanListener() {
        @Override
        public boolean onScanResult(String result) {
            pendingToken = result;
            sendAction(new AssignTokenAction(onAddEnergy(), result));
            return true;
        }
    };

    /**
     * Shared by both buttons and, in the QR prompt state, by the cover image. With camera
     * permission granted it opens the scanner. If the system asks for a rationale, a confirm
     * dialog replaces any earlier one under the same tag, and its positive button leads to
     * onConfirmed. Otherwise permission is requested directly with CAM_REQUEST.
     */
    private final View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(QrScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrScanActivity.this, Manifest.permission.CAMERA)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    Fragment fragment = fragmentManager.findFragmentByTag(CAMERA_REQUEST_TAG);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (fragment != null) {
                        ft.remove(fragment);
                    }

                    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceWithButtons(CAMERA_REQUEST_TAG, getString(R.string.error_permission_camera), R.string.action_ok, R.string.action_cancel);
                    dialogFragment.show(ft, CAMERA_REQUEST_TAG);
                } else {
                    ActivityCompat.requestPermissions(QrScanActivity.this, new String[]{Manifest.permission.CAMERA}, CAM_REQUEST);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_export_provisioning_qr);

        setTitle(R.string.action_scan_qr);
        enableBackNavigation();

        this.scanLayout = findViewById(R.id.layout_scan_qr);

        this.coverImage = (ImageView) findViewById(R.id.img_cover);
        this.messageText = (TextView) scanLayout.findViewById(R.id.message);
        this.primaryButton = (ThemedButton) scanLayout.findViewById(R.id.action_primary);
        primaryButton.setOnClickListener(scanClickListener);
        this.secondaryButton = (TextView) scanLayout.findViewById(R.id.action_secondary);
        secondaryButton.setOnClickListener(scanClickListener);

        // On first creation the intent extras stand in for saved state, so projectId comes from
        // the launching intent. After recreation the saved value wins.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt(PARAM_PROJECT_ID, -1);
        }

        // A launch with ACTION_SHOW_QR_SCAN goes straight to the scanner when the camera is
        // already allowed. Without permission, or for any other action, the scan layout is shown
        // first.
        if (ACTION_SHOW_QR_SCAN.equals(getIntent().getAction())) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                showScanLayout();
            }
        } else {
            showScanLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PARAM_PROJECT_ID, projectId);
    }

    /**
     * Project id sent with each AssignTokenAction; a subclass can override it to assign tokens to
     * another id.
     */
    protected int onAddEnergy() {
        return projectId;
    }

    private void showQrScanner() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment qr = fm.findFragmentByTag(QR_FRAGMENT_TAG);
        // Only adds a scanner when none is attached under QR_FRAGMENT_TAG. A scanner already
        // present is reused, and bound once if this activity has not bound it yet.
        if (qr == null) {
            FragmentTransaction ft = fm.beginTransaction();
            qrScanner = QrScanFragments.createScanner(this);
            bindScanner(qrScanner);
            ft.replace(R.id.layout_fr, qrScanner, QR_FRAGMENT_TAG);
            ft.commit();
        } else if (qrScanner != qr) {
            qrScanner = (QrScanFragment) qr;
            bindScanner(qrScanner);
        }

        // INVISIBLE keeps the scan layout's space in the layout while the scanner is shown over
        // it.
        scanLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * An override that does not call super leaves scan results unhandled, because qrResultListener
     * is only attached here.
     */
    protected void bindScanner(QrScanFragment scannerFragment) {
        scannerFragment.addListener(qrResultListener);
    }

    /**
     * Removes any attached scanner, shows the layout again and redraws it from the project. It
     * runs at startup, on back from the scanner and after the device list arrives.
     */
    protected void showScanLayout() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment qr = fm.findFragmentByTag(QR_FRAGMENT_TAG);
        if (qr != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(qr);
            ft.commit();
        }

        scanLayout.setVisibility(View.VISIBLE);

        updateStateFromProject();
    }

    protected abstract void onCloseRequested(boolean hasDevices);

    @Override
    protected void applyTheme() {
        super.applyTheme();

        final AppTheme theme = getAppTheme();
        ProvisioningStyle style = theme.provisioning;

        primaryColor = theme.getPrimaryColor();

        // The background goes on the cover image's parent. It is a mutated copy of bg_cover_view
        // at alpha 120 out of 255, so the alpha change stays on this copy.
        View bg = (View) coverImage.getParent();

        Drawable d = ContextCompat.getDrawable(this, R.drawable.bg_cover_view).mutate();
        d.setAlpha(120);
        bg.setBackground(d);

        coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        scanLayout.setBackground(style.getBackgroundDrawable(theme));

        TextStyle textStyle = theme.getTextStyle(style.getTitleTextStyle());
        ThemedTextView.applyStyle(messageText, theme, textStyle);

        TextStyle addStyle = theme.getTextStyle(style.getAddDeviceButtonTextStyle());
        int color = theme.parseColor(addStyle);

        // Icon edge in pixels, taken from the add-device text size so that the icon is as tall as
        // the text.
        int size = DimensionUtils.toPixels(addStyle.getSize(), this);

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.icn_qr).mutate();
        icon.setBounds(0, 0, size, size);
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // The leading space is replaced by the QR icon
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("  " + getString(R.string.action_add_another_device));
        // The span covers index 0 to 1, so only the first of the two spaces becomes the icon. The
        // second space separates the icon from the text.
        spanBuilder.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryButton.setText(spanBuilder);

        ThemedTextView.applyStyle(secondaryButton, theme, addStyle);

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home: {
                onCloseRequested(hasDevices);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no scanner attached, or when the screen was opened straight into scanning, back closes
     * the screen. Otherwise back only leaves the scanner for the scan layout.
     */
    @Override
    public void onBackPressed() {
        Fragment qr = getSupportFragmentManager().findFragmentByTag(QR_FRAGMENT_TAG);
        if (qr == null) {
            onCloseRequested(hasDevices);
        } else if (ACTION_SHOW_QR_SCAN.equals(getIntent().getAction())) {
            onCloseRequested(hasDevices);
        } else {
            showScanLayout();
        }
    }

    /**
     * The matching GetDevicesResponse is handled in onServerResponse, which redraws the layout
     * from the updated project.
     */
    public void requestDevices() {
        sendAction(new GetDevicesAction(projectId));
    }

    /**
     * Picks one of three states. If every device has a token, it shows the success message
     * (singular for exactly one device) with continue and no secondary button. If some devices
     * have tokens, it shows the single-device success plus the add-another button. With no tokens
     * or no project, it shows the QR prompt. For example, with three devices and tokens on two,
     * connected ends false and hasDevices becomes true, so the partial state shows.
     */
    private void updateStateFromProject() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);

        if (project != null && !project.getDevices().isEmpty()) {
            // true only while every device of the project has a token
            boolean connected = true;

            for (Device device : project.getDevices()) {
                if (TextUtils.isEmpty(device.getToken())) {
                    connected = false;
                } else {
                    hasDevices = true;
                }
            }

            if (connected) {
                messageText.setText(project.getDevices().size() == 1 ? R.string.alert_setuped_device_success : R.string.alert_setuped_devices_success);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setText(R.string.action_continue);
                primaryButton.setOnClickListener(continueListener);

                coverImage.setImageResource(R.drawable.icn_connected_provision);
                coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                // Clearing the listener stops taps on the success image from opening the camera.
                coverImage.setOnClickListener(null);
            } else {
                if (hasDevices) {
                    messageText.setText(R.string.alert_setuped_device_success);
                    secondaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.action_continue);
                    primaryButton.setOnClickListener(continueListener);

                    coverImage.setImageResource(R.drawable.icn_connected_provision);
                    coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    coverImage.setOnClickListener(null);
                } else {
                    showQrPrompt();
                }
            }
        } else {
            showQrPrompt();
        }
    }

    /**
     * Resets the layout to its first state, in which both the primary button and the cover image
     * open the camera through scanClickListener.
     */
    private void showQrPrompt() {
        messageText.setText(R.string.prompt_setup_device_via_qr);
        secondaryButton.setVisibility(View.GONE);
        primaryButton.setText(R.string.action_open_camera);
        primaryButton.setOnClickListener(scanClickListener);

        coverImage.setImageResource(R.drawable.icn_qr);
        coverImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        coverImage.setOnClickListener(scanClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled. An empty grantResults array, which Android delivers
        // when a request is interrupted, counts as no grant.
        if (requestCode == CAM_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant that arrives while not resumed is held in cameraPermissionPending and
                // applied in onPostResume. A denial leaves the current layout as it is.
                if (resumed) {
                    showQrScanner();
                } else {
                    cameraPermissionPending = true;
                }
            }
        }
    }

    /**
     * Cleared in onPostResume before the scanner opens, so one grant opens the scanner once.
     */
    private boolean cameraPermissionPending = false;

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (cameraPermissionPending) {
            cameraPermissionPending = false;
            showQrScanner();
        }
    }

    @Override
    public void onConfirmed(String tag) {
        if (CAMERA_REQUEST_TAG.equals(tag)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAM_REQUEST);
        }
    }

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        if (response.getActionId() == ASSIGN_TOKEN_ACTION_ID) {
            if (response.getCode() == RESPONSE_OK) {
                requestDevices();
            } else {
                qrScanner.putErrorMessage(pendingToken, getString(R.string.error_qr_not_valid));
                Snackbar.make(findViewById(R.id.layout_fr), R.string.error_qr_not_valid, Snackbar.LENGTH_LONG).show();
            }
        } else if (response instanceof GetDevicesResponse) {
            showScanLayout();
        }
    }
}
