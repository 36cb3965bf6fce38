/*
 * Wraps VideoView so that its own prepared and info listeners stay installed whatever callers set.
 * Callers' info listeners are kept aside and forwarded every event. The prepared flag rises when
 * the stream is prepared and falls on a new URI or a stop. playVideo reads it to decide whether
 * the playing listener hears about playback at once or at the rendering-start event.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view that remembers its URI and whether the stream is prepared, and tells a listener
 * when frames actually start to show (after buffering, not when play is asked for).
 */
public class VideoPlayerView extends VideoView {

    /**
     * Kept so callers can read back the current URI. stopVideo leaves it in place; only clearVideo
     * drops it.
     */
    private Uri videoUri;
    /**
     * True only between the prepared callback and the next setVideoURI or stopVideo.
     */
    private boolean prepared = false;

    private OnVideoPlayingListener playingListener;
    private MediaPlayer.OnInfoListener infoListener;

    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Installed on super, so the overridden setOnInfoListener below cannot replace these.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Rendering start fires once frames appear, which comes after buffering rather
                // than when start is called.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    notifyPlaying();
                }
                // The caller's listener decides whether the event counts as handled; with none
                // set, the answer is false.
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
    }

    private void notifyPlaying() {
        if (playingListener != null) {
            playingListener.onVideoPlaying(this);
        }
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener listener) {
        this.playingListener = listener;
    }

    /**
     * The listener gets every info event; rendering start is also reported to the playing
     * listener.
     */
    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        // Only stored; the internal info listener calls it for every event.
        this.infoListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        // A new stream is not prepared yet, so playVideo has to wait for rendering start before
        // telling the playing listener.
        this.prepared = false;
        super.setVideoURI(uri);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public boolean isVideoPrepared() {
        return prepared;
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    /**
     * Starts or resumes playback. A stream that is already prepared shows frames at once, so the
     * playing listener is told right away; otherwise it is told at rendering start.
     */
    public void playVideo() {
        start();
        // An unprepared stream is reported later, from the info listener.
        if (prepared) {
            notifyPlaying();
        }
    }

    public void play() {
        playVideo();
    }

    public void pauseVideo() {
        pause();
    }

    /**
     * Stops and releases the player. The URI is kept, but it must be set again to play.
     */
    public void stopVideo() {
        // Cleared first, so a later playVideo does not report playing for the released player.
        prepared = false;
        stopPlayback();
    }

    public void stop() {
        stopVideo();
    }

    /**
     * Stops the player and forgets the URI.
     */
    public void clearVideo() {
        stopVideo();
        // After this, getVideoUri returns null until setVideoURI is called again.
        videoUri = null;
    }

    public interface OnVideoPlayingListener {
        void onVideoPlaying(VideoPlayerView view);
    }

}
