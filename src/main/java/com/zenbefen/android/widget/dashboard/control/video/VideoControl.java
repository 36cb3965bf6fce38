/*
 * Shows a dashboard video widget: it plays the widget's URL inside a rounded layout, with a
 * spinner, a URL label, a message line and a play/pause overlay. onBind looks up the views,
 * installs the click, playing, error, completion and info listeners, and loads the URI.
 * onWidgetUpdate reloads the URI only when it changes, setEnabledRecursive starts or pauses
 * playback and switches the overlays, and onApplyTheme styles them. The view fields are set in
 * onBind and nulled in onUnbind, so every other callback must run between those two calls.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.VideoPlayerView;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.video.RoundedVideoLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class VideoControl extends BaseWidget {

    private VideoPlayerView videoView;
    private ProgressBar progressBar;
    private TextView urlText;
    private TextView messageText;
    private ImageView playPauseButton;
    private View contentLayout;
    private RoundedVideoLayout videoLayout;

    /**
     * Null until onApplyTheme runs; it is a separate TextStyle instance from the one handed to the
     * error listener.
     */
    private TextStyle errorStyle;

    /**
     * Kept so onApplyTheme can give the listener its error style after onBind has created it.
     */
    private ErrorListener errorListener;

    public VideoControl() {
        this(AppResources.LayoutRes.control_video);
    }

    /**
     * A subclass layout must hold the same ids with the same view types, because onBind casts each
     * lookup.
     */
    protected VideoControl(int layoutId) {
        super(layoutId);
    }

    /**
     * Returns null before onApplyTheme has run.
     */
    protected TextStyle getErrorStyle() {
        return errorStyle;
    }

    protected VideoPlayerView getVideoView() {
        return videoView;
    }

    protected View getContentLayout() {
        return contentLayout;
    }

    protected TextView getMessageView() {
        return messageText;
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, final Widget widget) {
        videoLayout = (RoundedVideoLayout) rootView.findViewById(AppResources.IdRes.video_layout);
        videoView = (VideoPlayerView) rootView.findViewById(AppResources.IdRes.videoview);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.IdRes.progress);
        urlText = (TextView) rootView.findViewById(AppResources.IdRes.url);
        messageText = (TextView) rootView.findViewById(AppResources.IdRes.message);
        playPauseButton = (ImageView) rootView.findViewById(AppResources.IdRes.action_playpause);
        contentLayout = rootView.findViewById(AppResources.IdRes.content_layout);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is found through the clicked view's grandparent, not the field, so
                // the layout must keep the overlay under that grandparent.
                View pauseButton = ((View) v.getParent().getParent()).findViewById(AppResources.IdRes.action_playpause);
                VideoPlayerView view = (VideoPlayerView) v;
                // Clicks do nothing until a URI is loaded, as after an empty or invalid URL.
                if (view.getVideoUri() != null) {
                    if (view.isVideoPlaying()) {
                        view.pauseVideo();
                        // The overlay appears only while paused by a tap; tapping again resumes
                        // playback and hides it.
                        pauseButton.setVisibility(View.VISIBLE);
                    } else {
                        view.playVideo();
                        pauseButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        videoView.setOnVideoPlayingListener(new VideoPlayerView.OnVideoPlayingListener() {
            @Override
            public void onVideoPlaying(VideoPlayerView view) {
                // Uses the same grandparent lookup as the click handler, and hides the spinner
                // once playback actually begins.
                ProgressBar progressBar = (ProgressBar) ((View) view.getParent().getParent()).findViewById(AppResources.IdRes.progress);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // The listener is also stored in a field so onApplyTheme can set its style later.
        videoView.setOnErrorListener(errorListener = new ErrorListener(videoView,
                progressBar, messageText));

        // Completion calls playVideo again, so the video loops.
        videoView.setOnCompletionListener(new CompletionListener(videoView));

        videoView.setOnInfoListener(new InfoListener(progressBar));

        Video video = (Video) widget;
        String url = video.getUrl();
        // An invalid URL is treated as empty, so no URI is set and the view stays without one.
        if (!Video.isValidUrl(url)) {
            url = "";
        }
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            videoView.setVideoURI(uri);
        }
    }

    @Override
    public void onWidgetUpdate(View rootView, final Project project, final Widget widget) {
        String url = ((Video) widget).getUrl();
        if (!Video.isValidUrl(url)) {
            url = "";
        }
        if (TextUtils.isEmpty(url)) {
            urlText.setText("");
            //clean videoview
            if (videoView.getVideoUri() != null) {
                // Clears only when a URI is held, so an already empty view is left alone.
                videoView.clearVideo();
            }
            // This hides the video until a non-empty URL arrives in the else branch.
            videoView.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.INVISIBLE);
        } else {
            urlText.setText(url);
            Uri uri = Uri.parse(url);
            // Reloads only when the URI differs, so repeated updates with the same URL do not
            // restart playback; sending the same URL twice only refreshes the label and
            // visibility.
            if ((videoView.getVideoUri() == null) || !uri.equals(videoView.getVideoUri())) {
                videoView.stopVideo();
                videoView.setVideoURI(uri);
                // Playback starts automatically only in an active project; otherwise it waits for
                // setEnabledRecursive(true).
                if (project.isActive()) {
                    videoView.playVideo();
                }
            }
            // Restores the view hidden by the empty-URL branch or by the error listener.
            if (videoView.getVisibility() == View.INVISIBLE) {
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setEnabledRecursive(View rootView, Project project, Widget widget, boolean enabled) {
        super.setEnabledRecursive(rootView, project, widget, enabled);

        Video video = (Video) widget;

        if (enabled) {
            //started
            if (!videoView.isVideoPlaying()) {
                // playVideo is called even before the player is prepared; the overlay chosen below
                // covers the wait.
                videoView.requestFocus();
                videoView.playVideo();

                if (!videoView.isVideoPrepared()) {
                    String url = video.getUrl();
                    // For example, an empty URL shows the empty-URL message, while a valid URL
                    // that is still loading shows the spinner until the info or playing listener
                    // hides it.
                    if (TextUtils.isEmpty(url) || !Video.isValidUrl(url)) {
                        showEmptyUrlMessage(messageText);
                        messageText.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The URL label is shown only while stopped.
            urlText.setVisibility(View.INVISIBLE);
        } else {
            //stopped
            videoView.pauseVideo();
            // Stopping resets every overlay, including the play/pause button a tap may have shown
            // and the error state that hid the video.
            videoView.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);
            urlText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses can override this to show other text for a missing URL.
     */
    protected void showEmptyUrlMessage(TextView messageText) {
        messageText.setText(AppResources.StringRes.video_url_empty);
    }

    @Override
    protected void onUnbind(View rootView) {
        // Pauses before stopping when playback is running.
        if (videoView.isVideoPlaying()) {
            videoView.pauseVideo();
        }
        videoView.stopVideo();

        // After this, any callback on this instance before the next onBind would hit null views;
        // the nested listeners still hold their own references.
        this.videoLayout = null;
        this.videoView = null;
        this.progressBar = null;
        this.urlText = null;
        this.messageText = null;
        this.playPauseButton = null;
        this.contentLayout = null;
    }

    @Override
    public void onAttach(View rootView) {
        // Both attach and detach depend on onBind having set videoLayout.
        videoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach(View rootView) {
        videoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager
            , AppTheme appTheme, Widget widget) {

        ProjectStyle projectStyle = appTheme.projectStyle;
        int color = appTheme.parseColor(projectStyle.getLoaderIndicatorColor(),
                projectStyle.getLoaderIndicatorAlpha());
        // SRC_ATOP tints the spinner with the theme's loader color and alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        VideoStyle videoStyle = appTheme.widget.video;
        ThemedTextView.applyStyle(urlText, appTheme, appTheme.getTextStyle(videoStyle.getUrlTextStyle()));
        this.errorStyle = new TextStyle(appTheme
                .getTextStyle(videoStyle.getErrorTextStyle()));
        // errorListener is created in onBind, so theming must come after binding.
        errorListener.setErrorStyle(new TextStyle(errorStyle));

        TextStyle textStyle = new TextStyle(appTheme.getTextStyle(videoStyle.getEmptyTextStyle()));

        Video video = (Video) widget;
        // The message style follows the URL state: the empty style for a missing or invalid URL,
        // and the error style otherwise, matching the text that may later appear.
        if (TextUtils.isEmpty(video.getUrl()) || !Video.isValidUrl(video.getUrl())) {
            ThemedTextView.applyStyle(messageText, appTheme, textStyle);
        } else {
            ThemedTextView.applyStyle(messageText, appTheme, errorStyle);
        }

        WidgetBaseStyle widgetStyle = appTheme.widget;
        final int bgColor = appTheme.parseColor(videoStyle.getBackgroundColor());
        int cornerRadius = DimensionUtils.dpToPx(widgetStyle.getCornerRadius(), context);
        // A rounded rectangle filled with the video background color and given a zero-width stroke
        // becomes the content background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(bgColor);
        drawable.setStroke(0, bgColor);
        contentLayout.setBackground(drawable);

        // The same radius goes to the rounded layout, so its corners match the background
        // drawable.
        cornerRadius = DimensionUtils.dpToPx(widgetStyle.getCornerRadius(), context);
        videoLayout.setCornerRadius(cornerRadius);
    }

    @Override
    protected void applyProjectTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Project project) {
        super.applyProjectTheme(context, rootView, themeManager, appTheme, project);
        // Runs after the base theme, passing the widget background color to the rounded layout.
        videoLayout.setParentBackgroundColor(appTheme.getWidgetBackgroundColor());
    }

    /**
     * Handles playback errors with the view references captured in onBind.
     */
    private static final class ErrorListener implements MediaPlayer.OnErrorListener {

        private final ProgressBar progressBar;
        private final VideoPlayerView videoView;
        private final TextView messageText;

        private TextStyle errorStyle;

        ErrorListener(VideoPlayerView videoView, ProgressBar progressBar, TextView messageText) {
            this.videoView = videoView;
            this.progressBar = progressBar;
            this.messageText = messageText;
        }

        public void setErrorStyle(TextStyle errorStyle) {
            this.errorStyle = errorStyle;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // A dead media server triggers a playback retry; every other error shows the message
            // in place of the video.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                videoView.playVideo();
            } else {
                // Any other error reuses the empty-URL string resource.
                messageText.setText(AppResources.StringRes.video_url_empty);
                // The style is null if the error arrives before onApplyTheme.
                if (errorStyle != null) {
                    ThemedTextView.applyStyle(messageText, errorStyle);
                }
                messageText.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener, which would restart playback.
            return true;
        }
    }

    private static final class CompletionListener implements MediaPlayer.OnCompletionListener {

        private final VideoPlayerView videoView;

        CompletionListener(VideoPlayerView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restarts from the end, looping until paused or stopped.
            videoView.playVideo();
        }
    }

    private static final class InfoListener implements MediaPlayer.OnInfoListener {

        private final ProgressBar progressBar;

        InfoListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Hides the spinner when buffering ends or the first frame renders; other info codes
            // are ignored but still reported as handled.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }
}
