/*
 * Supplies the layout and views for the shared login screen. It hands the login field, password
 * field and button to the parent, which calls the progress and message hooks here. Those hooks
 * switch the button between its idle and connecting states and show or clear an inline error line.
 * A single click listener routes the forgot password link, the sign-up button and the
 * change-server icon, which is shown only when the local_server_support resource flag is true.
 * showToast messages appear as a themed Snackbar anchored on the top layout.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.zenbefen.appexport.server.CustomServerFragment;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;

import org.apache.commons.validator.routines.EmailValidator;

public final class LoginActivity extends com.zenbefen.android.activity.LoginActivity {

    private View topLayout;

    private TextView errorText;
    private TextView forgotPasswordLink;
    private ImageView changeServerButton;

    private ThemedButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);

        setTitle(R.string.action_login);

        topLayout = findViewById(R.id.layout_top);

        // Registers the login and password fields and the button with the parent, which reads them
        // during login.
        setLoginField((ThemedEditText) findViewById(R.id.edit_login));
        setPasswordField((ThemedEditText) findViewById(R.id.edit_psw));

        loginButton = findViewById(R.id.login_button);
        setLoginButton(loginButton);

        errorText = findViewById(R.id.txt_error);
        // Stays hidden until showErrorResource or showMessage puts text in it.
        errorText.setVisibility(View.GONE);

        forgotPasswordLink = findViewById(R.id.btn_forgot);
        forgotPasswordLink.setOnClickListener(clickListener);
        forgotPasswordLink.setOnClickListener(clickListener);

        // The sign-up screen opens from here; it starts the dashboard itself once the account is in.
        findViewById(R.id.btn_signup).setOnClickListener(clickListener);

        changeServerButton = findViewById(R.id.change_server);
        // Without local server support the icon is hidden, so the custom server dialog cannot be
        // reached.
        if (getResources().getBoolean(R.bool.local_server_support)) {
            changeServerButton.setOnClickListener(clickListener);
        } else {
            changeServerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        LoginStyle loginStyle = appTheme.login;

        ThemedTextView.applyStyle(forgotPasswordLink,
                appTheme, appTheme.getTextStyle(loginStyle.forgotPasswordLinkTextStyle));

        // Tints the icon dark on light themes and light on dark themes, so it contrasts with the
        // background.
        changeServerButton.setColorFilter(
                appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fills in the reset screen's email only when the login field holds a valid address; otherwise
     * the screen opens empty.
     */
    public void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        String login = getLoginField().getText().toString();
        if (EmailValidator.getInstance().isValid(login)) {
            intent.putExtra("email", login);
        }

        startActivity(intent);
    }

    @Override
    protected void showErrorResource(int messageResId) {
        errorText.setText(messageResId);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showMessage(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showToast(String message) {
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(topLayout, message, 0);
        ThemeUtils.applySnackbarTheme(snackbar);
        snackbar.show();
    }

    @Override
    protected void onLoginAccepted() {
        // Clears and hides any earlier error once the login is accepted.
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void onLoginStarted() {
        loginButton.setText(R.string.prompt_connecting);
        // The button stays disabled while connecting, until hideProgress restores its label and
        // enables it.
        loginButton.setEnabled(false);
    }

    @Override
    protected void hideProgress() {
        loginButton.setText(R.string.action_login);
        loginButton.setEnabled(true);
    }

    public void showCustomServerDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("custom_server");

        // Any dialog with the same tag is removed in the same transaction that shows the new one,
        // so at most one server dialog is present.
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        CustomServerFragment serverFragment = new CustomServerFragment();
        serverFragment.show(ft, "custom_server");
    }

    /**
     * One listener for the links and buttons, dispatched by view id. Any other id is ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();

            if (id == R.id.btn_forgot) {
                openResetPassword();
            } else if (id == R.id.change_server) {
                showCustomServerDialog();
            } else if (id == R.id.btn_signup) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        }
    };

}
