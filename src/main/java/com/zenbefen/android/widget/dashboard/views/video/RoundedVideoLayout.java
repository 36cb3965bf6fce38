/*
 * A frame layout, built on the rounded clipping base class, that adds a video player view as a
 * child during the superclass's paint setup hook.
 */
package com.zenbefen.android.widget.dashboard.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.widget.RoundedClipFrameLayout;
import com.zenbefen.android.widget.VideoPlayerView;

public class RoundedVideoLayout extends RoundedClipFrameLayout {

    public RoundedVideoLayout(Context context) {
        super(context);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        // Each run of this hook creates and adds one more player view. The fixed id set next lets
        // the player be found with findViewById.
        VideoPlayerView videoView = new VideoPlayerView(getContext());
        videoView.setId(AppResources.IdRes.videoview);
        // MATCH_PARENT in both directions makes the player fill the whole layout.
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(videoLayoutParams);
        addView(videoView);
    }

}
