package cc.zenbefen.appexport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;

/**
 * Sign-up screen of this app: email, password and a button; errors show inline as on the login
 * screen.
 */
public final class SignUpActivity extends com.zenbefen.android.activity.SignUpActivity {

    private TextView errorText;
    private ThemedButton signupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_up);
        setTitle(R.string.action_signup);

        bindLoginField((ThemedEditText) findViewById(R.id.edit_login));
        bindPasswordField((ThemedEditText) findViewById(R.id.edit_psw));
        signupButton = findViewById(R.id.signup_button);
        bindSignupButton(signupButton);

        errorText = findViewById(R.id.txt_error);
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void onLoginSuccess() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * The button is disabled while the request runs, so the account cannot be sent twice.
     */
    @Override
    protected void showProgress() {
        signupButton.setText(R.string.prompt_connecting);
        signupButton.setEnabled(false);
    }

    @Override
    protected void hideProgress() {
        signupButton.setText(R.string.action_signup);
        signupButton.setEnabled(true);
    }

    @Override
    protected void showErrorResource(int textResId) {
        errorText.setText(textResId);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showErrorMessage(String errorMessage) {
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }
}
