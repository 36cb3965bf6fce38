package cc.zenbefen.appexport.activity;

/**
 * Password reset of this app; restore links and scanned restore codes are matched against the
 * user's server.
 */
public final class ResetPasswordActivity extends com.zenbefen.android.activity.ResetPasswordActivity {

    @Override
    protected String onAddEnergy() {
        return getZenbefenApp().getCurrentUser().server;
    }
}
