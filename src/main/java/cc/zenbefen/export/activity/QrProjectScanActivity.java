/*
 * Abstract screen for adding a project by scanning a QR code. It opens on a themed "no device"
 * panel whose provisioning button checks or requests camera permission, then swaps in a QR scan
 * fragment tagged "qr" and hands each scanned code to the subclass through onQrCodeScanned.
 * Removing that fragment brings the panel back, which happens on a back press while scanning and
 * on any GetDevicesResponse. A permission grant that arrives while the activity is not resumed is
 * parked in pendingCameraPermission and acted on in onPostResume.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.barcode.QrScanFragment;
import com.zenbefen.android.fragment.barcode.QrScanFragments;
import com.zenbefen.android.fragment.barcode.QrScanListener;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

import cc.zenbefen.export.R;

public abstract class QrProjectScanActivity extends AbstractActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ConfirmDialogFragment.ConfirmPositiveListener {

    /**
     * Request code passed to requestPermissions from both the direct path and the rationale
     * dialog, and matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQ_CODE = 104;

    private View noDeviceLayout;
    private ImageView noDeviceIcon;
    private TextView noDeviceTitle;
    private TextView noDevicePrompt;

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    protected boolean isConnectRequired() {
        // Returns false, so the base class treats this screen as not needing a connection.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_export_qr_project_scan);

        setTitle(R.string.action_add_project);
        enableBackNavigation();

        noDeviceLayout = findViewById(R.id.layout_no_device);
        noDeviceIcon = noDeviceLayout.findViewById(R.id.icon_no_device);
        noDeviceTitle = noDeviceLayout.findViewById(R.id.title_no_device);
        noDevicePrompt = noDeviceLayout.findViewById(R.id.prompt_no_device);

        // The panel's views are looked up inside the panel itself, and the screen always starts on
        // the panel rather than the scanner.
        noDeviceLayout.findViewById(R.id.action_provisioning).setOnClickListener(provisionClickListener);
        showNoDevice();
    }

    protected void showQrScanner() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The "qr" tag check keeps repeated calls, such as a button tap followed by a resumed
        // permission grant, from adding a second scanner. The panel is hidden either way.
        if (fragmentManager.findFragmentByTag("qr") == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            QrScanFragment qrScanFragment = QrScanFragments.create(this);
            setScanListener(qrScanFragment);
            transaction.replace(R.id.layout_fr, qrScanFragment, "qr");
            transaction.commit();
        }
        noDeviceLayout.setVisibility(View.INVISIBLE);
    }

    protected abstract void onQrCodeScanned(String qrCode);

    /**
     * Protected so a subclass can attach a different listener to the fragment created in
     * showQrScanner.
     */
    protected void setScanListener(QrScanFragment qrScanFragment) {
        qrScanFragment.setQrScanListener(qrScanListener);
    }

    private final QrScanListener qrScanListener = new QrScanListener() {
        @Override
        public boolean onScanResult(String qrCode) {
            onQrCodeScanned(qrCode);
            return true;
        }
    };

    protected void showNoDevice() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Once the tagged fragment is removed, onBackPressed and showQrScanner both treat the
        // screen as back on the panel.
        Fragment fragment = fragmentManager.findFragmentByTag("qr");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        noDeviceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();

        // The top area and the panel share the provisioning QR background color. The icon tint and
        // both texts come from the project menu's text styles, with the prompt dimmed to 60%
        // opacity.
        int backgroundColor = appTheme.parseColor(appTheme.comissioning.getQrProvisioningStyle().getBackgroundColor());
        findViewById(R.id.layout_top).setBackgroundColor(backgroundColor);
        noDeviceLayout.setBackgroundColor(backgroundColor);

        ExportStyle exportStyle = appTheme.export;
        ExportStyle.ProjectMenuStyle projectMenuStyle = exportStyle.getProjectMenuStyle();

        TextStyle textStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceNameTextStyle());
        int projectActiveTextColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
        noDeviceIcon.setColorFilter(projectActiveTextColor);

        ThemedTextView.applyStyle(noDeviceTitle, appTheme, appTheme.getTextStyle(projectMenuStyle.getDeviceAddTextStyle()));
        ThemedTextView.applyStyle(noDevicePrompt, appTheme, appTheme.getTextStyle(projectMenuStyle.getDeviceAddTextStyle()));
        noDevicePrompt.setAlpha(0.6f);

        // Asks for the options menu to be rebuilt after the colors change.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            closeScreen(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from the scanner returns to the panel, while back from the panel closes the screen.
        if (getSupportFragmentManager().findFragmentByTag("qr") == null) {
            closeScreen(false);
        } else {
            showNoDevice();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Scanner is shown once the activity is resumed after the permission was granted
        if (pendingCameraPermission) {
            pendingCameraPermission = false;
            showQrScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQ_CODE) {
            // Only a grant of the first entry counts, and it is the only permission requested. A
            // denial leaves the panel showing.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (resumed) {
                    showQrScanner();
                } else {
                    // The scanner is not shown while not resumed; onPostResume picks up this flag.
                    pendingCameraPermission = true;
                }
            }
        }
    }

    private final View.OnClickListener provisionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three paths: if permission is already granted, the scanner opens. If Android says a
            // rationale should be shown, a confirm dialog tagged "cam_req" explains it first,
            // replacing any earlier copy in the same transaction. Otherwise the system permission
            // prompt is shown directly.
            int status = ContextCompat.checkSelfPermission(QrProjectScanActivity.this, Manifest.permission.CAMERA);
            if (status == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrProjectScanActivity.this, Manifest.permission.CAMERA)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("cam_req");
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceWithButtons(
                            "cam_req", getString(R.string.error_permission_camera),
                            R.string.action_ok, R.string.action_cancel
                    );
                    dialogFragment.show(transaction, "cam_req");
                } else {
                    String[] permissions = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(QrProjectScanActivity.this, permissions, CAMERA_REQ_CODE);
                }
            }
        }
    };

    @Override
    public void onConfirmed(String tag) {
        // Confirming the rationale dialog leads to the same permission request as the direct path.
        // Other tags are ignored.
        if ("cam_req".equals(tag)) {
            String[] permissions = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(QrProjectScanActivity.this, permissions, CAMERA_REQ_CODE);
        }
    }

    /**
     * Set only when a grant arrives while the activity is not resumed, and cleared by onPostResume
     * as it opens the scanner.
     */
    private boolean pendingCameraPermission = false;

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // A devices response sends the screen back to the panel, closing any open scanner.
        if (response instanceof GetDevicesResponse) {
            showNoDevice();
        }
    }

    protected abstract void closeScreen(boolean p0);
}
