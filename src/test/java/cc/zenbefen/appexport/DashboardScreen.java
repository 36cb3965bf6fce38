/*
 * Drives the app in a Robolectric test up to a live dashboard. The constructor starts a Host,
 * signs in through the real LoginActivity, keeps the ProjectActivity that follows, and returns
 * only once the server has logged the project sync. Helpers then read widgets from the shared
 * UserProfile, find their views on the DashboardLayout, and send touches or menu picks. Each
 * action ends by running the main looper, so its effects are in place before the next check. The
 * waits mix host pumping with moving the looper's clock forward; a timeout reports everything the
 * server received.
 */
package cc.zenbefen.appexport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

/**
 * The demo user's project dashboard, reached from the app's start through the real login screen,
 * with the stand-in behind it; and the touches a person makes on a widget's real view.
 */
public final class DashboardScreen implements AutoCloseable {

    public final Host host;
    public final ProjectActivity activity;
    public final DashboardLayout layout;

    public DashboardScreen() throws Exception {
        host = new Host();
        LoginActivity login = host.start(LoginActivity.class, null).get();
        // Login.logIn returns the activity shown after signing in; the cast fails the constructor
        // if that is not ProjectActivity.
        Activity next = Login.logIn(host, login, "demo@example.com", "demo1234");
        activity = (ProjectActivity) next;
        layout = activity.findViewById(R.id.dashboard);
        host.waitFor("sync of the project", () -> host.server.received.contains("25|1"));
    }

    public Project project() {
        // Looked up afresh on each call in the same UserProfile singleton the app reads, so it
        // reflects later syncs.
        return UserProfile.INSTANCE.getProjectById(1);
    }

    @SuppressWarnings("unchecked")
    public <T extends Widget> T widget(int id) {
        // An unchecked cast: a wrong T surfaces as a ClassCastException at the caller's
        // assignment, not here.
        return (T) project().getWidget(id);
    }

    /** The view that shows the widget on the dashboard. */
    public View view(int widgetId) {
        View view = layout.findViewFor(widget(widgetId));
        if (view == null) {
            throw new AssertionError("widget " + widgetId + " is not on the dashboard");
        }
        return view;
    }

    /** A child of the widget's view. */
    public <T extends View> T child(int widgetId, int childId) {
        // Fails with a NullPointerException reading "child view" when the widget's view has no
        // such child.
        return Objects.requireNonNull(view(widgetId).findViewById(childId), "child view");
    }

    /**
     * Pumps as Host.waitFor does, and lets the main looper's clock run on meanwhile, so writes the
     * app defers (its write throttle, delayed clears) go out as time passes.
     */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of real time, separate from the looper's clock, which idleFor moves on its
        // own.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            host.pump();
            // Moves the main looper's clock on by 100 ms on each pass and runs whatever falls due,
            // so delayed posts fire.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the app sent " + host.server.received);
            }
            // A short real sleep gives other threads time to run between checks.
            Thread.sleep(20);
        }
    }

    /** Lets the app and the stand-in run for a while, for checks that something did not happen. */
    public void settle() throws InterruptedException {
        // Always ten rounds, with no condition to end early: one second of looper time and at
        // least 300 ms of real time.
        for (int i = 0; i < 10; i++) {
            host.pump();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Waits until the stand-in stores the value for the Kettle's virtual pin. */
    public void waitForPin(int pin, String value) throws InterruptedException {
        waitFor("V" + pin + " = " + value, () -> value.equals(pin(pin)));
    }

    public String pin(int pin) {
        // Null until the server has stored a value, and value.equals(null) is false, so waitForPin
        // keeps waiting in that case.
        return host.server.pinValue(1, 0, 'v', pin);
    }

    /** The stand-in's device pushes a value to the app; waits until the widget's model has it. */
    public void push(int pin, String value, int widgetId) throws InterruptedException {
        host.server.push(1, 0, 'v', pin, value);
        // Finishes when the widget's model holds the value; the cast throws if the widget is not a
        // OnePinWidget.
        waitFor("pushed V" + pin, () -> value.equals(((OnePinWidget) widget(widgetId)).getValue()));
    }

    /** The item of the toolbar's options menu as it is shown now; fails if the menu lacks it. */
    public MenuItem menuItem(int itemId) {
        // Pumps first, so menu changes still queued on the looper show up in the menu read here.
        host.pump();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        if (item == null) {
            throw new AssertionError("the menu has no " + activity.getResources().getResourceEntryName(itemId));
        }
        return item;
    }

    /** Picks the item from the options menu, as a person does; what started before is dropped. */
    public void pick(int itemId) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Called only for its check: a missing item fails the test before anything is dropped.
        menuItem(itemId);
        dropStarted();
        // Runs the item as a click would, with no flags.
        menu.performIdentifierAction(itemId, 0);
        host.pump();
    }

    /** Forgets the activities the dashboard started so far, so the next one is what a touch starts. */
    public void dropStarted() {
        // Each call removes one recorded start, and the loop ends once none are left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // started before
        }
    }

    public void down(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
    }

    public void move(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }

    public void up(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A quick tap at the point, as a finger makes it (down, up), then the main looper runs. */
    public void tap(View view, float x, float y) {
        down(view, x, y);
        up(view, x, y);
        host.pump();
    }

    public void tapCenter(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * A tap at the view's centre that goes through the activity's window, so every parent on the
     * way may take the touch, as on a device.
     */
    public void tapThroughWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre; for example, a 200x100 view at (40, 300) gives (140,
        // 350).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, making a tap of zero duration.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        host.pump();
    }

    /**
     * The gesture's down time is set on ACTION_DOWN and reused by the moves and the up that
     * follow, so they form one gesture; a move sent before any down uses 0.
     */
    private long downTime;

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // As the parents deliver it: raw coordinates on the screen, local ones in the view.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // For example, a view at screen (100, 200) touched at (10, 5) gets raw (110, 205), and
        // after the offset it gets local (10, 5).
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0);
        event.offsetLocation(-at[0], -at[1]);
        // Delivered straight to the view, skipping its parents; tapThroughWindow is the helper
        // that goes through them.
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs only what is due now, without moving the clock, so handlers the touch posted run
        // before the next event.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        host.close();
    }
}
