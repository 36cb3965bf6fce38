package cc.zenbefen.appexport.activity;

import android.content.Intent;

/**
 * Password reset of this app; restore links and scanned restore codes are matched against the
 * user's server.
 */
public final class ResetPasswordActivity extends com.zenbefen.android.activity.ResetPasswordActivity {

    @Override
    protected String onAddEnergy() {
        return getZenbefenApp().getCurrentUser().server;
    }

    /**
     * Back from the inbox or success step returns to the login screen; a known email is prefilled
     * there as the login.
     */
    @Override
    public void onBackRequested(String email) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (email != null) {
            intent.putExtra("login", email);
        }
        startActivity(intent);
        finish();
    }
}
