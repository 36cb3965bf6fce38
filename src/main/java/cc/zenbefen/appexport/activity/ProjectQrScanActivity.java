package cc.zenbefen.appexport.activity;

import com.google.android.material.snackbar.Snackbar;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.GetProjectByCloneCodeAction;
import com.zenbefen.android.model.protocol.response.GetProjectByCloneCodeResponse;

import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.activity.QrProjectScanActivity;

/**
 * Adds a project from a scanned clone code. The reply handler stores the project and asks for its
 * devices; this screen then closes with RESULT_OK.
 */
public class ProjectQrScanActivity extends QrProjectScanActivity {

    @Override
    protected void onQrCodeScanned(String qrCode) {
        sendAction(new GetProjectByCloneCodeAction(qrCode));
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (response instanceof GetProjectByCloneCodeResponse) {
            if (response.isSuccess() && ((GetProjectByCloneCodeResponse) response).getProject() != null) {
                closeScreen(true);
            } else {
                showNoDevice();
                Snackbar.make(findViewById(R.id.layout_fr), R.string.error_qr_not_valid, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void closeScreen(boolean projectAdded) {
        setResult(projectAdded ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
