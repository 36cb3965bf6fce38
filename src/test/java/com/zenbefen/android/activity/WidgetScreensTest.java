package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.widget.pickers.TimeWheel;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Dashboard widgets whose tap opens a picker or another screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    @Test
    public void deviceSelectorPicksAnotherDeviceAndRetargetsItsWidgets() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // The LED follows the selector (its target is the selector's id).
            TargetWidget led = screen.widget(11);
            led.setTargetId(42);

            screen.view(42).performClick();
            screen.host.pump();
            View sheet = sheet(screen.activity, "devices");
            WheelRecyclerView wheel = sheet.findViewById(AppResources.IdRes.wheel);
            wheel.setSelection(1);
            screen.host.pump();
            sheet.findViewById(AppResources.IdRes.action_close).performClick();
            screen.waitFor("selector update", () -> screen.host.server.received.stream()
                    .anyMatch(c -> c.startsWith("20|1\0") && c.endsWith("\u000042\u00001")));
            assertTrue(cc.zenbefen.appexport.Host.visibleTexts(screen.activity).contains("Fermenter"));

            // The old device's value is gone until the new device's values come.
            assertNull(((OnePinWidget) led).getValue());
        }
    }

    @Test
    public void linkButtonOpensTheLinkInTheWebView() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            shadowOf(screen.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
            screen.view(52).performClick();
            Activity web = screen.host.follow(screen.activity);
            assertTrue(web instanceof WebViewActivity);
            assertEquals("http://localhost/manual", web.getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void timeInputSetsTheStartTimeItSends() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.view(48).performClick();
            Activity setTime = screen.host.follow(screen.activity);
            assertTrue(setTime instanceof TimeInputSetTimeActivity);

            setTime.findViewById(com.zenbefen.android.R.id.start_time).performClick();
            screen.host.pump();
            pickHour(screen, sheet((FragmentActivity) setTime, "start"), 7);
            setTime.findViewById(com.zenbefen.android.R.id.done_button).performClick();
            screen.waitFor("time written", () -> screen.pin(42) != null && screen.pin(42).startsWith("25200\0"));
            assertTrue(setTime.isFinishing());
        }
    }

    @Test
    public void timerSavesItsStartTime() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.view(26).performClick();
            Activity timer = screen.host.follow(screen.activity);
            assertTrue(timer instanceof TimerActivity);

            timer.findViewById(com.zenbefen.android.R.id.start_time).performClick();
            screen.host.pump();
            pickHour(screen, sheet((FragmentActivity) timer, "start"), 7);
            // a stop value past the widget's 0..255 is clamped once typing pauses
            ((EditText) timer.findViewById(com.zenbefen.android.R.id.stop_value)).setText("300");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            timer.findViewById(com.zenbefen.android.R.id.done_button).performClick();
            screen.waitFor("timer saved", () -> screen.host.server.received.stream()
                    .anyMatch(c -> c.startsWith("34|") && c.contains("\"id\":26") && !c.contains("\"startTime\":3600")
                            && c.contains("\"stopValue\":\"255\"")));
            assertTrue(timer.isFinishing());
        }
    }

    private static View sheet(FragmentActivity activity, String tag) {
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " picker", picker);
        return picker.getDialog().getWindow().getDecorView();
    }

    private static void pickHour(DashboardScreen screen, View sheet, int hour) {
        WheelRecyclerView hours = sheet.findViewById(AppResources.IdRes.wheel_hour);
        TimeWheel adapter = (TimeWheel) hours.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) == hour) {
                hours.setSelection(i);
            }
        }
        screen.host.pump();
        sheet.findViewById(AppResources.IdRes.action_close).performClick();
        screen.host.pump();
    }
}
