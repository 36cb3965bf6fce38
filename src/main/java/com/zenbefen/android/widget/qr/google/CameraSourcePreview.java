/*
 * Lays out a SurfaceView at the camera's aspect ratio and starts a QrCameraSource on it once two
 * conditions hold: start has been called with a source, and the surface exists. startIfReady is
 * tried from start, from surfaceCreated and from every layout pass, and clears startRequested
 * after a successful start so later passes do nothing. When the start succeeds, it tells the
 * overlay the preview size as seen in the current orientation, together with the camera's facing,
 * and empties the overlay.
 */
package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.zenbefen.android.widget.qr.QrViewListener;

import java.io.IOException;

/**
 * Shows the preview of a QrCameraSource and keeps the graphic overlay matched to it. The camera
 * starts once both a source is given and the surface exists, whichever comes last; a failure at
 * that later point is reported through onCameraFailed.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Set by start and cleared once the source has started; startIfReady does nothing while it is
     * false.
     */
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private QrCameraSource cameraSource;
    private GraphicOverlay<?> overlay;
    private QrViewListener qrViewListener;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void setQrViewListener(QrViewListener listener) {
        this.qrViewListener = listener;
    }

    public void start(QrCameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        this.overlay = overlay;
        // A null source stops the current one before the reference is replaced; releasing it stays
        // with the caller.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            startRequested = true;
            // If the surface does not exist yet, surfaceCreated or the next layout finishes the
            // start; exceptions from this call reach the caller instead of the listener.
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // Example: a 1024x768 preview gives min 768 and max 1024, so the overlay is told
                // 768x1024 in portrait and 1024x768 in landscape.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // The sensor image is landscape; in portrait the overlay sees it turned upright.
                if (isPortraitMode()) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            // Cleared only after a successful start; if start throws, the request stays pending
            // and the next layout pass tries again.
            startRequested = false;
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Failures here have no caller to throw to, so they go to the listener.
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not start camera source.", e);
                if (qrViewListener != null) {
                    qrViewListener.onCameraFailed();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * The preview keeps the camera's aspect ratio, filling the width of this view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int previewWidth = 320;
        int previewHeight = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }
        if (isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        int childWidth = viewWidth;
        // Example: a 1080x1920 portrait view with a 1024x768 preview, swapped to 768x1024, gets
        // 1080 / 768 * 1024 = 1440 high, which fits.
        int childHeight = (int) (((float) viewWidth / (float) previewWidth) * previewHeight);
        // Too tall: fit the height instead.
        if (childHeight > viewHeight) {
            childHeight = viewHeight;
            // In a 1920x1080 landscape view the same preview would be 1440 high, too tall, so it
            // becomes 1080 high and 1080 / 768 * 1024 = 1440 wide.
            childWidth = (int) (((float) viewHeight / (float) previewHeight) * previewWidth);
        }

        for (int i = 0; i < getChildCount(); ++i) {
            // Every child gets the same box anchored at the top-left, so nothing is centred.
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }

        try {
            // Retries a start that failed earlier or was requested before the surface existed;
            // errors go to the listener as in surfaceCreated.
            startIfReady();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start camera source.", e);
            if (qrViewListener != null) {
                qrViewListener.onCameraFailed();
            }
        }
    }

}
