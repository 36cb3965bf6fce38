/*
 * Runs the app under Robolectric against a StandInServer on a local port and gives tests ways to
 * drive it. The constructor starts the server and points the app's server setting at its port. It
 * creates the CommunicationService and registers its binder, so bindService calls from activities
 * reach that service, and it logs every response the binder's listener hears in heard. Robolectric
 * only records started services and activities. So pump hands the recorded service intents to the
 * service and idles the main looper, and waitFor repeats pump until a condition holds. close ends
 * a test.
 */
package cc.zenbefen.appexport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Robolectric as the app's host: the server stand-in on a free local port, the app pointed at it
 * by its own server setting, the CommunicationService that activities bind and start, and the
 * activities the app starts.
 */
public final class Host implements AutoCloseable {

    /**
     * The application Robolectric created for this test, cast to the app's own App class.
     */
    public final App app = (App) RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final int port;
    /**
     * Created once in the constructor; pump feeds it the recorded intents and close destroys it.
     */
    private ServiceController<CommunicationService> service;
    /** What the app's listeners heard from the service: "Class|action|code|project|body[|widget=value]". */
    public final List<String> heard = new CopyOnWriteArrayList<>();

    public Host() throws Exception {
        server = new StandInServer(new File(StandInServer.DEFAULT_DATA));
        // start(0) returns the port actually bound, and that number is the one handed to the app's
        // server setting below.
        port = server.start(0);
        // INTERNET is a normal permission: granted at install on a device, by hand here.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // logIn later copies this server into the User it creates, so it must be set before any
        // login.
        app.serverManager.setServer("127.0.0.1", port);
        app.refreshUser();
        service = Robolectric.buildService(CommunicationService.class).create();
        // onBind is called directly because nothing is really bound; the binder it returns is what
        // every bindService for CommunicationService is answered with below.
        CommunicationService.ServiceBinder binder = (CommunicationService.ServiceBinder) service.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommunicationService.class), binder);
        // Registered once for the Host's whole life, so heard keeps every response from
        // construction on, across logins.
        binder.addListener(new CommunicationService.ServerResponseListener() {
            @Override
            public void onConnectionStateChanged(boolean isConnected) {
            }

            @Override
            public void onServerResponse(ServerResponse r) {
                // Only a SyncValueResponse gets the extra "|" + widget id + "=" + value after the
                // body; every other response type ends at the body.
                heard.add(r.getClass().getSimpleName() + "|" + r.getActionId() + "|" + r.getCode() + "|"
                        + r.getProjectId() + "|" + r.getBody() + (r instanceof SyncValueResponse
                        ? "|" + ((SyncValueResponse) r).getWidgetId() + "=" + ((SyncValueResponse) r).getValue() : ""));
            }

            @Override
            public void onError(int transportId, int transportKind, int statusCode) {
                // Errors keep only the status code; the transport id and kind are dropped.
                heard.add("error|" + statusCode);
            }
        });
    }

    public CommunicationService service() {
        return service.get();
    }

    /** Logs in through the service as the login screen does (LOGIN intent) and waits for the dashboard. */
    public void logIn(String email, String password) throws InterruptedException {
        // The profile is cleared first, so the wait below can only succeed on project data from
        // this login and not from an earlier one.
        UserProfile.INSTANCE.clear();
        app.setCurrentUser(new User(email, password, true, app.serverManager.getServer()));
        // Robolectric only records this start; the pumps inside waitFor deliver it to the service.
        app.startService(new Intent(app, CommunicationService.class).setAction("com.zenbefen.android.service.LOGIN"));
        // Both must hold before this returns: project 1 is loaded and active, and the line "25|1"
        // is among what the server received.
        waitFor("dashboard", () -> UserProfile.INSTANCE.getProjectById(1) != null
                && UserProfile.INSTANCE.getProjectById(1).isActive() && server.received.contains("25|1"));
    }

    /** Hands the intents the app started to the service and runs the main looper. */
    public void pump() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once every
        // recorded intent is delivered, each with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        // Runs the work posted to the main thread after the service commands, so callbacks reach
        // listeners and screens; a service that this work starts is delivered on the next pump.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds; fails after twenty seconds. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 20000 ms after the call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            pump();
            // Checked after each pump, so even a condition that already holds costs one pump; the
            // deadline is checked only after a false result, so a condition met on the last pump
            // still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the app sent " + brief(server.received) + " and heard " + brief(heard));
            }
            // The pause gives the server and any background threads time to answer before the next
            // pump.
            Thread.sleep(20);
        }
    }

    /** The last 20 lines, shortened. */
    private static List<String> brief(List<String> lines) {
        List<String> out = new ArrayList<>();
        // subList keeps at most the last 20 lines: with 25 lines it spans indexes 5 to 24, and an
        // empty list gives an empty result.
        for (String line : lines.subList(Math.max(0, lines.size() - 20), lines.size())) {
            // A line longer than 40 characters keeps its first 40 followed by "...".
            out.add(line.length() > 40 ? line.substring(0, 40) + "..." : line);
        }
        return out;
    }

    public <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the pump
        // then delivers any service intent it started.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        pump();
        return controller;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public Activity follow(Activity from) {
        // Takes the intent out of the activity's record, so each started activity is followed only
        // once; when none was started the result is null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // The class is loaded from the intent's component, so only intents that name a class
            // can be followed.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the rest are added depth-first, a parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Override
    public void close() {
        // Every test calls this through try-with-resources, so the service and the server are
        // released even when an assertion fails.
        service.destroy();
        server.close();
    }
}
