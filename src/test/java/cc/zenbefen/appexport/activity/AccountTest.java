/*
 * Drives account flows end to end under Robolectric. Each test opens a Host, which carries the
 * app, its communication service and a test server whose received list records every message line
 * the app sends. Tests reach screens through the Login helpers or launch intents, click views and
 * type into EditTexts, then call host.pump or host.waitFor so queued work and server replies
 * settle before asserting on screens, app state and counted server lines. try-with-resources
 * closes the Host when each test ends.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.Login;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.activity.AcknowledgementsActivity;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordConfirmFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordExpiredFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordInboxFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordNoInternetFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordSuccessFragment;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.widget.themed.switcher.SwitchTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * Account jobs from the app's start against the server stand-in: custom server, password reset,
 * sign up, About, log out and energy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dashboard fits its text sizes to real font metrics
public class AccountTest {

    private static final String EMAIL = "demo@example.com";

    /**
     * The cast makes a test fail with ClassCastException if login lands anywhere but the
     * dashboard.
     */
    private static ProjectActivity dashboard(Host host) throws Exception {
        return (ProjectActivity) Login.logIn(host, Login.loginScreen(host), EMAIL, "demo1234");
    }

    /**
     * The reset screens swap their steps into R.id.layout_fr, so the class of the fragment found
     * here tells which step is showing.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fr);
    }

    /**
     * Casts without checking: the id must name an EditText under root, or this throws.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Depth-first, first match in child order, null if none; unlike DeviceSetupTest.find the whole
     * text must match, so a label that only contains it is skipped.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts over everything the Host's server received during the test, so tests can assert a
     * message went exactly once or never, not just at all.
     */
    private static long count(Host host, String prefix) {
        return host.server.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void theLauncherWithAStoredUserConnectsAndRunsTheProject() throws Exception {
        try (Host host = new Host()) {
            host.app.setCurrentUser(new User(EMAIL, "demo1234", true, host.app.serverManager.getServer()));
            // a new process with the stored user: the launcher's bind is the service's first one
            host.service().onBind(new Intent(host.app, CommunicationService.class));
            ProjectActivity start = host.start(ProjectActivity.class,
                    host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).get();
            // All three conditions must hold at once: the title names the project, project 1 is
            // active in the shared UserProfile, and a "7|1" line has reached the server.
            host.waitFor("project running", () -> "Brew kettle".contentEquals(start.getTitle())
                    && UserProfile.INSTANCE.getProjectById(1).isActive() && count(host, "7|1") > 0);
            assertFalse(start.isFinishing());
            // Exactly one, so sending that line a second time during start fails the test.
            assertEquals(1, count(host, "7|1"));
        }
    }

    @Test
    public void customServerIsStoredAndTheNextLoginGoesThere() throws Exception {
        // A second server built from StandInServer.DEFAULT_DATA, so it accepts the demo account
        // and only the received lines show which server the login reached.
        try (Host host = new Host(); StandInServer other = new StandInServer(new File(StandInServer.DEFAULT_DATA))) {
            // Port 0 leaves the choice to the OS; the port actually bound is returned and typed
            // into the sheet below.
            int otherPort = other.start(0);
            LoginActivity login = Login.loginScreen(host);

            login.findViewById(R.id.change_server).performClick();
            // pump lets the dialog fragment shown by the click be added before it is looked up by
            // its tag.
            host.pump();
            // The sheet's views sit in the dialog's own window, so they are reached through the
            // dialog's root view, not the activity's.
            View sheet = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("custom_server"))
                    .getDialog().findViewById(R.id.switch_text_layout).getRootView();
            ((SwitchTextLayout) sheet.findViewById(R.id.switch_text_layout)).setChecked(true);
            type(sheet, R.id.edit_host, "127.0.0.1");
            type(sheet, R.id.edit_port, String.valueOf(otherPort));
            // Closing the sheet is what stores the host and port; the assertion below reads the
            // port back from serverManager.
            sheet.findViewById(R.id.action_close).performClick();
            host.pump();

            assertEquals(otherPort, host.app.serverManager.getServerHolder().port);
            assertTrue(Login.logIn(host, login, EMAIL, "demo1234") instanceof ProjectActivity);
            assertTrue(other.received.stream().anyMatch(line -> line.startsWith("2|" + EMAIL)));
            // No "2|" line reached the Host's own server, so the login went only to the custom
            // one.
            assertEquals(0, count(host, "2|"));
        }
    }

    @Test
    public void resetPasswordFromTheLoginScreenThenLogInWithTheNewOne() throws Exception {
        try (Host host = new Host()) {
            LoginActivity login = Login.loginScreen(host);
            // The email typed here is what the reset screen starts with.
            type(login.getWindow().getDecorView(), R.id.edit_login, EMAIL);
            login.findViewById(R.id.btn_forgot).performClick();
            ResetPasswordActivity reset = (ResetPasswordActivity) host.follow(login);

            // start: the email is prefilled; sending it mails a code (the stand-in keeps it)
            reset.findViewById(R.id.reset_button).performClick();
            host.waitFor("check inbox", () -> shown(reset) instanceof ResetPasswordInboxFragment);
            // The server keeps the code it issued for the email; null means none was sent.
            String code = host.server.resetCode(EMAIL);
            assertNotNull(code);

            // the mailed restore link opens the app's reset screen, which verifies the code
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mybrewbot://restore?token=" + code + "&email=" + EMAIL));
            // setPackage limits resolution to this app, so the check shows the manifest routes the
            // link to ResetPasswordActivity; the activity itself is then started directly with the
            // link.
            link.setPackage(host.app.getPackageName());
            assertEquals(ResetPasswordActivity.class.getName(),
                    host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            ActivityController<ResetPasswordActivity> opened = host.start(ResetPasswordActivity.class, link);
            ResetPasswordActivity confirm = opened.get();
            host.waitFor("new password form", () -> shown(confirm) instanceof ResetPasswordConfirmFragment);

            // a mismatch, then both fields cleared: nothing to send
            View form = shown(confirm).getView();
            type(form, R.id.reset_psw, "brew5678");
            type(form, R.id.reset_psw_confirm, "brew5679");
            form.findViewById(R.id.reset_button).performClick();
            assertEquals(View.VISIBLE, form.findViewById(R.id.txt_error).getVisibility());
            type(form, R.id.reset_psw, "");
            type(form, R.id.reset_psw_confirm, "");
            // A cleared pair disables the button instead of showing an error.
            assertFalse(form.findViewById(R.id.reset_button).isEnabled());

            // leaving the app and coming back keeps the form and what was typed
            type(form, R.id.reset_psw, "brew5678");
            type(form, R.id.reset_psw_confirm, "brew5678");
            // Pause then resume imitates leaving the app; the wait lets any connect_progress
            // dialog be gone before the form is read again.
            opened.pause().resume();
            host.waitFor("no connecting dialog",
                    () -> confirm.getSupportFragmentManager().findFragmentByTag("connect_progress") == null);
            // Looked up again after resume, so the checks run on the form that is showing now.
            form = shown(confirm).getView();
            assertEquals("brew5678", ((EditText) form.findViewById(R.id.reset_psw)).getText().toString());
            form.findViewById(R.id.reset_button).performClick();
            host.waitFor("success", () -> shown(confirm) instanceof ResetPasswordSuccessFragment);

            // back on the login screen, with the email filled in, the new password works
            shown(confirm).getView().findViewById(R.id.back_button).performClick();
            LoginActivity again = (LoginActivity) host.follow(confirm);
            assertEquals(EMAIL, ((EditText) again.findViewById(R.id.edit_login)).getText().toString());
            assertTrue(Login.logIn(host, again, EMAIL, "brew5678") instanceof ProjectActivity);
        }
    }

    @Test
    public void anExpiredLinkAndAMissingNetworkShowTheirScreens() throws Exception {
        try (Host host = new Host()) {
            // A token the server did not issue, which the test expects to be treated as expired.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mybrewbot://restore?token=old&email=" + EMAIL));
            ResetPasswordActivity expired = host.start(ResetPasswordActivity.class, link).get();
            host.waitFor("expired", () -> shown(expired) instanceof ResetPasswordExpiredFragment);
            assertEquals(host.app.getString(R.string.title_reset_token_expired), expired.getTitle().toString());

            // With no active network the next start shows the no-internet step, asserted straight
            // after start with no wait.
            shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ResetPasswordActivity offline = host.start(ResetPasswordActivity.class, link).get();
            assertTrue(shown(offline) instanceof ResetPasswordNoInternetFragment);
            assertTrue(Host.visibleTexts(offline).contains(host.app.getString(R.string.error_network_is_off)));
        }
    }

    @Test
    public void signUpCreatesTheAccountAndLogsIn() throws Exception {
        try (Host host = new Host()) {
            Login.signUp(host, "new@example.com", "fresh123");

            // Exactly one line of each prefix for the new email, so neither message is repeated.
            assertEquals(1, count(host, "1|new@example.com"));
            assertEquals(1, count(host, "2|new@example.com"));
        }
    }

    @Test
    public void signingUpWithATakenEmailAndAnotherPasswordSaysTheAccountIsTaken() throws Exception {
        try (Host host = new Host()) {
            SignUpActivity signUp = host.start(SignUpActivity.class, null).get();
            type(signUp.getWindow().getDecorView(), R.id.edit_login, EMAIL);
            type(signUp.getWindow().getDecorView(), R.id.edit_psw, "not-mine");
            signUp.findViewById(R.id.signup_button).performClick();
            TextView error = signUp.findViewById(R.id.txt_error);
            host.waitFor("error", () -> error.getVisibility() == View.VISIBLE);

            assertEquals(host.app.getString(R.string.error_account_taken), error.getText().toString());
            // Not finishing: a rejected sign-up keeps the user on this screen with the error.
            assertFalse(signUp.isFinishing());
        }
    }

    @Test
    public void aboutShowsAccountAndServerAndItsAcknowledgementsOpenLinksInTheWebView() throws Exception {
        try (Host host = new Host()) {
            ProjectActivity dashboard = dashboard(host);
            shadowOf(dashboard).clickMenuItem(R.id.action_about);
            AboutActivity about = (AboutActivity) host.follow(dashboard);

            // the version the app also names in its login
            assertTrue(Host.visibleTexts(about).contains(host.app.getString(R.string.format_version, "2.27.1")));
            assertTrue(Host.visibleTexts(about).contains(host.app.getString(R.string.format_account, EMAIL)));
            assertTrue(Host.visibleTexts(about).stream().anyMatch(text -> text.contains("127.0.0.1")));

            about.findViewById(R.id.action_acknowledgements).performClick();
            AcknowledgementsActivity acks = (AcknowledgementsActivity) host.follow(about);
            // Declared before the link below is started, since the check is that the link opens in
            // WebViewActivity.
            shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
            Fragment list = shown(acks);
            assertTrue(Host.visibleTexts(acks).contains("OkHttp"));
            // Started through the list fragment; Robolectric records the resulting intent instead
            // of launching it, so getNextStartedActivity shows where the app routed the link.
            list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apache.org/licenses/LICENSE-2.0")));
            Intent opened = shadowOf(acks).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void theDashboardMenuAddsADeviceToItsProjectThroughProvisioning() throws Exception {
        try (Host host = new Host()) {
            ProjectActivity dashboard = dashboard(host);
            shadowOf(dashboard).clickMenuItem(R.id.action_add_device);
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(WiFiProvisioningActivity.class.getName(), next.getComponent().getClassName());
            // -1 as the default makes a missing extra fail; 1 is the logged-in project's id.
            assertEquals(1, next.getIntExtra("projectId", -1));
        }
    }

    @Test
    public void logOutAsksThenEndsTheSessionAndShowsTheLoginScreen() throws Exception {
        try (Host host = new Host()) {
            ProjectActivity dashboard = dashboard(host);
            shadowOf(dashboard).clickMenuItem(R.id.action_logout);
            host.pump();
            DialogFragment confirm = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("logout");
            // The confirm button is found by its text, the same string as the menu action.
            withText(confirm.getDialog().getWindow().getDecorView(), host.app.getString(R.string.action_logout)).performClick();
            host.waitFor("logout sent", () -> count(host, "66|") == 1);

            // The user stays stored but is marked not logged in, and the dashboard hands over to
            // the login screen.
            assertFalse(host.app.getCurrentUser().logged);
            assertTrue(host.follow(dashboard) instanceof LoginActivity);
        }
    }

    @Test
    public void energyIsLoadedAfterLoginAndNothingIsBought() throws Exception {
        try (Host host = new Host()) {
            dashboard(host);
            host.waitFor("energy", () -> host.app.getEnergy() == 2000);
            // Loading the energy sent one "36|" line and no "37|" line.
            assertEquals(1, count(host, "36|"));
            assertEquals(0, count(host, "37|"));
        }
    }
}
