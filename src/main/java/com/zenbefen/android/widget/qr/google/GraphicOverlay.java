/*
 * Keeps a set of Graphic objects and draws them in onDraw, converting camera-image coordinates to
 * view coordinates. The scale factors are recomputed on every draw from the view size and the
 * preview size given to setCameraInfo. The set and the camera info share one lock, so graphics may
 * be added or removed from a detector thread while the main thread draws. Every change calls
 * postInvalidate, which may be called off the main thread.
 */
package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transparent view drawn over the camera preview. Graphics give their positions in the camera
 * image's coordinates; the overlay scales them to the view (and mirrors them for the front
 * camera).
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    /**
     * A HashSet, so adding the same graphic twice keeps one copy, and graphics are not drawn in
     * the order they were added.
     */
    private final Set<T> graphics = new HashSet<>();

    private int previewWidth;
    private int previewHeight;
    /**
     * Until the first draw after setCameraInfo these stay 1, so scaleX and scaleY return their
     * input unchanged.
     */
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Something drawn on the overlay, positioned in camera image coordinates.
     */
    public abstract static class Graphic {

        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        /**
         * An image x coordinate in view coordinates, mirrored for the front camera.
         */
        public float translateX(float x) {
            if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: in a 1080-wide view, an image x that scales to 100 is drawn at 980 for
                // the front camera.
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * A copy of the graphics currently shown.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            // Copied under the lock so callers can iterate while other threads add or remove
            // graphics.
            return new ArrayList<>(graphics);
        }
    }

    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    /**
     * Size of the camera image the graphics refer to, and which camera took it.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero size, as before any setCameraInfo, keeps the previous factors instead of
            // dividing by zero.
            if (previewWidth != 0 && previewHeight != 0) {
                // Example: a 1080-pixel-wide view over a 768-wide preview gives 1080 / 768 =
                // 1.40625.
                widthScaleFactor = (float) getWidth() / (float) previewWidth;
                heightScaleFactor = (float) getHeight() / (float) previewHeight;
            }
            for (Graphic graphic : graphics) {
                // Each graphic's draw runs while the lock is held, so add and remove on other
                // threads wait until drawing ends.
                graphic.draw(canvas);
            }
        }
    }

}
