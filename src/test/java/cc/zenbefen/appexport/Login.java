/*
 * Drives the account screens the way a user does: it types into their fields, clicks their buttons
 * and opens each activity they start through Host.follow. The static helpers let other tests reach
 * a logged-in dashboard. The two tests cover a correct and a wrong password.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.SignUpActivity;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Account jobs from the app's start: log in to the stand-in and see the dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dashboard fits its text sizes to real font metrics
public class Login {

    /** The app's launcher without a user: the login screen. */
    public static LoginActivity loginScreen(Host host) {
        // The launch intent opens ProjectActivity; with no user logged in, that activity starts
        // LoginActivity, which follow opens and this casts.
        Activity start = host.start(ProjectActivity.class,
                host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).get();
        return (LoginActivity) host.follow(start);
    }

    /** Signs up from the login screen as a new user does; returns the main screen it opens. */
    public static ProjectActivity signUp(Host host, String email, String password) throws Exception {
        LoginActivity login = loginScreen(host);
        // The click only starts SignUpActivity; follow is what opens it.
        login.findViewById(R.id.btn_signup).performClick();
        SignUpActivity signUp = (SignUpActivity) host.follow(login);
        ((EditText) signUp.findViewById(R.id.edit_login)).setText(email);
        ((EditText) signUp.findViewById(R.id.edit_psw)).setText(password);
        signUp.findViewById(R.id.signup_button).performClick();
        // The sign-up screen finishing is the sign of success; otherwise waitFor fails after
        // twenty seconds.
        host.waitFor("signed up", signUp::isFinishing);
        Activity next = host.follow(signUp);
        assertTrue(next instanceof ProjectActivity);
        return (ProjectActivity) next;
    }

    /** Types the credentials into the login screen and presses the button; returns the next screen. */
    public static Activity logIn(Host host, LoginActivity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edit_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Ends on either outcome: the screen finishing after an accepted login, or the error text
        // showing after a rejected one.
        host.waitFor("login result", () -> login.isFinishing()
                || login.findViewById(R.id.txt_error).getVisibility() == android.view.View.VISIBLE);
        // Handing back the login activity itself tells callers the login failed, and
        // wrongPasswordShowsTheError checks exactly that by identity.
        if (!login.isFinishing()) {
            return login;
        }
        Activity next = host.follow(login);
        // The next screen opens before the profile has arrived, so this also waits until project 1
        // is loaded and active.
        host.waitFor("dashboard", () -> UserProfile.INSTANCE.getProjectById(1) != null
                && UserProfile.INSTANCE.getProjectById(1).isActive());
        return next;
    }

    @Test
    public void logInShowsTheProjectDashboard() throws Exception {
        try (Host host = new Host()) {
            LoginActivity login = host.start(LoginActivity.class, null).get();
            Activity next = logIn(host, login, "demo@example.com", "demo1234");
            assertTrue(next instanceof ProjectActivity);
            assertEquals("Brew kettle", next.getTitle().toString());
            // During the login the app must also have sent the line "7|1" to the server.
            assertTrue(host.server.received.contains("7|1"));
        }
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        try (Host host = new Host()) {
            LoginActivity login = host.start(LoginActivity.class, null).get();
            // == compares instances: on a failed login, logIn returns the very login screen it was
            // given.
            assertTrue(logIn(host, login, "demo@example.com", "wrong") == login);
            // The error shown must be the app's own not-logged-in string, read from the resources.
            assertEquals(host.app.getString(R.string.error_user_not_logined),
                    ((TextView) login.findViewById(R.id.txt_error)).getText().toString());
        }
    }
}
