/*
 * Builds the video widget on an extended layout with tap-to-toggle playback, a settings button and
 * a setup prompt. onBind installs the listeners, setClickListener later aims the two forwarding
 * listeners at the dashboard's listener, and onUnbind detaches and clears them. setClickListener
 * therefore needs onBind to have run. onWidgetUpdate shows the prompt and stops playback for an
 * empty or invalid URL, and otherwise defers to the base update.
 */
package cc.zenbefen.appexport.widget.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.VideoPlayerView;
import com.zenbefen.android.widget.dashboard.control.video.VideoControl;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Video widget.
 */
public class VideoView
    extends VideoControl {

    /**
     * This is set in onBind and cleared in onUnbind; setEnabledRecursive and onApplyTheme expect
     * it set.
     */
    private OffsetImageButton settingsButton;

    private ParentClickListener playPauseListener;
    private ParentClickListener settingsListener;

    public VideoView() {
        super(R.layout.control_video_extended);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        super.onBind(context, view, project, widget);

        // A tap on the player toggles playback only when a video URI is loaded; the play and
        // settings overlays show while paused and hide while playing. They are looked up two
        // levels above the player, so this depends on the layout nesting.
        getVideoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerView videoView = (VideoPlayerView) v;
                if (videoView.getVideoUri() != null) {
                    View parent = (View) v.getParent().getParent();
                    View playView = parent.findViewById(R.id.action_playpause);
                    View settingsView = parent.findViewById(R.id.action_settings);

                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playView.setVisibility(View.VISIBLE);
                        settingsView.setVisibility(View.VISIBLE);
                    } else {
                        videoView.play();
                        playView.setVisibility(View.INVISIBLE);
                        settingsView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Both forwarding listeners ignore clicks until setClickListener gives them a target.
        playPauseListener = new ParentClickListener();
        getContentLayout().setOnClickListener(playPauseListener);

        settingsListener = new ParentClickListener();
        settingsButton = (OffsetImageButton) view.findViewById(R.id.action_settings);
        settingsButton.setColorFilter(Color.WHITE);
        settingsButton.setOnClickListener(settingsListener);
    }

    @Override
    public void setClickListener(View view, Widget widget, View.OnClickListener listener) {
        // Content taps reach the dashboard listener with the view one level up, and settings taps
        // with the view two levels up.
        playPauseListener.configure(listener, 1);
        settingsListener.configure(listener, 2);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        Video video = (Video) widget;

        VideoPlayerView videoView = getVideoView();
        TextView controlMSG = getMessageView();

        String url = video.getUrl();
        // A URL failing Video.isValidUrl is swapped for the empty string, so invalid and empty
        // URLs both show the prompt and skip the base update.
        if (TextUtils.isEmpty(Video.isValidUrl(url) ? url : "")) {
            controlMSG.setText(R.string.prompt_video_setup);
            ThemedTextView.applyStyle(controlMSG, getErrorStyle());

            controlMSG.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            // stop() is only called when the player has a URI.
            if (videoView.getVideoUri() != null) {
                videoView.stop();
            }
        } else {
            controlMSG.setVisibility(View.INVISIBLE);
            super.onWidgetUpdate(view, project, widget);
        }
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enabled) {
        super.setEnabledRecursive(view, project, widget, enabled);

        if (!enabled) {
            // Disabling hides the settings button after the base pass; enabling does not show it
            // again here.
            settingsButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onUnbind(View view) {
        // Listeners are detached before super.onUnbind() and the fields cleared after it, so the
        // old views are no longer referenced from here.
        getContentLayout().setOnClickListener(null);

        settingsButton.setOnClickListener(null);

        super.onUnbind(view);

        settingsButton = null;

        playPauseListener = null;
        settingsListener = null;
    }

    @Override
    protected void showEmptyUrlMessage(TextView messageView) {
        messageView.setText(R.string.prompt_video_setup);
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager,
                                AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, view, themeManager, appTheme, widget);

        // SRC_ATOP tints the settings icon with the theme's primary color, replacing the white
        // filter set in onBind.
        int color = appTheme.parseColor(appTheme.getPrimaryColor());
        settingsButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Forwards clicks to the target listener with the view that many levels up the hierarchy.
     */
    protected static final class ParentClickListener
            implements View.OnClickListener {
        /**
         * With no target, clicks are ignored; a depth of 0 forwards the clicked view itself.
         */
        private View.OnClickListener target;
        private int depth = 0;

        void configure(View.OnClickListener target, int depth) {
            this.target = target;
            this.depth = depth;
        }

        @Override
        public void onClick(View v) {
            if (target == null) {
                return;
            }

            View view = v;
            // Each step moves one parent up, so depth 2 on the settings button passes its
            // grandparent; depth must not exceed the view's View ancestors.
            for (int i = depth; i > 0; i--) {
                view = (View) view.getParent();
            }

            target.onClick(view);
        }
    }

}
