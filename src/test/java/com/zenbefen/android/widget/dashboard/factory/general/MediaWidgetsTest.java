/*
 * Drives the image and video widgets on a DashboardScreen. Values pushed to the image widget pick
 * which of its URLs is fetched from a local HTTP server, seen through the server's request log.
 * The video widget's URL is checked on Robolectric's ShadowVideoView for the playback state, pause
 * on tap and the settings button that opens VideoEditActivity for that widget's id.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cc.zenbefen.appexport.DashboardScreen;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.activity.settings.VideoEditActivity;

import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.widget.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Image and video widgets on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MediaWidgetsTest {

    /**
     * The casts to Image and Video below hold only if these ids carry those widget types.
     */
    private static final int IMAGE = 29;
    private static final int VIDEO = 23;

    @Test
    public void imageLoadsTheUrlThePinValueNumbers() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Port 0 is passed and the returned port goes into the URLs, so they point at whatever
            // port the server actually bound.
            int http = screen.host.server.startHttp(0);
            String base = "http://127.0.0.1:" + http;
            ((Image) screen.widget(IMAGE)).setUrls(new String[] {base + "/a.png", base + "/b.png"});
            // The value numbers URLs from 1: "2" picks the second one, b.png; "7" is past the two
            // URLs and falls back to a.png.
            screen.push(24, "2", IMAGE);
            screen.host.waitFor("image b", () -> screen.host.server.httpReceived.contains("GET /b.png"));
            // Out of range: the first one.
            screen.push(24, "7", IMAGE);
            screen.host.waitFor("image a", () -> screen.host.server.httpReceived.contains("GET /a.png"));
        }
    }

    @Test
    public void validUrlPlaysTapPausesAndSettingsOpensTheEditor() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((Video) screen.widget(VIDEO)).setUrl("http://127.0.0.1:1/kettle.mp4");
            // setUrl changes only the model; refreshWidget redraws the view from it and pump lets
            // posted work run before the player is read.
            screen.layout.refreshWidget(VIDEO);
            screen.host.pump();
            VideoPlayerView player = screen.child(VIDEO, R.id.videoview);
            ShadowVideoView shadow = shadowOf(player);
            assertEquals("http://127.0.0.1:1/kettle.mp4", shadow.getVideoURIString());
            // START shows a valid URL makes the widget begin playback on its own, before any tap.
            assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

            player.performClick();
            assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
            View settings = screen.child(VIDEO, R.id.action_settings);
            assertEquals(View.VISIBLE, settings.getVisibility());

            settings.performClick();
            Intent edit = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
            // A default of -1 makes a missing "id" extra fail the comparison instead of passing by
            // chance.
            assertEquals(VIDEO, edit.getIntExtra("id", -1));
        }
    }
}
