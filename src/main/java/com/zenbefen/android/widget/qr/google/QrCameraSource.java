/*
 * Opens an android.hardware.Camera with the size, frame rate, focus and flash mode nearest to the
 * builder's requests, turns it for the display, and streams NV21 preview frames to a Play Services
 * Detector. The camera cycles four preallocated buffers: the preview callback hands each filled
 * one to FrameProcessingRunnable, which keeps only the newest, wraps it in a Frame on its own
 * thread and returns it to the camera once the detector is done. cameraLock serialises start,
 * stop, zoom and focus changes, while the runnable's lock guards the pending frame. Calls go
 * build, then start and stop any number of times, then release.
 */
package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera for the Play Services detectors: runs the camera preview on a surface and feeds the
 * newest preview frame to the detector on its own thread, dropping frames that arrive while the
 * detector is busy. Unlike the library's camera source it can change focus mode and zoom while
 * running.
 */
public class QrCameraSource {

    private static final String TAG = "QrCameraSource";

    private final Context context;
    private final Object cameraLock = new Object();

    /**
     * Volatile because the processing thread reads it without cameraLock when it returns buffers.
     */
    private volatile Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // Quarter turns the detector must apply to a frame, as Frame.ROTATION_0 to ROTATION_270.
    private int rotation;
    /**
     * Set each time createCamera runs and null until the first start, so callers such as the
     * preview's layout must check it.
     */
    private Size previewSize;

    /**
     * Targets rather than exact values; createCamera matches them to the nearest supported size
     * and frame-rate range.
     */
    private float requestedFps = 30.0f;
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    /**
     * null leaves the camera's default; createCamera resets an unsupported request to null.
     */
    private String focusMode = null;
    private String flashMode = null;

    private Thread processingThread;
    private FrameProcessingRunnable frameProcessor;

    // Preview buffers handed to the camera, mapped to the wrapping byte buffers given to frames.
    private final Map<byte[], ByteBuffer> bytesToByteBuffer = new IdentityHashMap<>();

    private QrCameraSource(Context context) {
        this.context = context;
    }

    public static class Builder {

        private final Detector<?> detector;
        private final QrCameraSource cameraSource;

        /**
         * Both arguments are required up front, so build can always create the frame processor.
         */
        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.detector = detector;
            this.cameraSource = new QrCameraSource(context);
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * Not checked here; an unsupported mode is dropped when the camera opens.
         */
        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            if (facing != Camera.CameraInfo.CAMERA_FACING_BACK && facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            cameraSource.facing = facing;
            return this;
        }

        public QrCameraSource build() {
            // The runnable is made once per source; each start wraps the same runnable in a new
            // Thread.
            cameraSource.frameProcessor = cameraSource.new FrameProcessingRunnable(detector);
            return cameraSource;
        }
    }

    /**
     * Stops the camera and releases the detector; the source cannot be started again.
     */
    public void release() {
        synchronized (cameraLock) {
            // stop runs first so the processing thread has ended before the detector is released
            // under it.
            stop();
            frameProcessor.release();
        }
    }

    /**
     * Opens the camera and starts the preview on the surface and the frame feed.
     */
    public QrCameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            // createCamera throws IOException when the camera cannot be opened, leaving camera
            // null so start can be tried again.
            camera = createCamera();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

            processingThread = new Thread(frameProcessor, "qr-frames");
            // Needed after an earlier stop set it false; otherwise the new thread would return at
            // once.
            frameProcessor.setActive(true);
            processingThread.start();
        }
        return this;
    }

    /**
     * Stops the preview and the frame feed and closes the camera; start can open it again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // Wakes the processing thread so its loop exits; join then waits out any detector call
            // in progress, so no frame uses a buffer after the camera is released.
            frameProcessor.setActive(false);
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Frame processing thread interrupted on stop.");
                }
                processingThread = null;
            }
            // Buffers of the closed camera are forgotten, so a frame still arriving in one of them
            // is ignored by setNextFrame.
            bytesToByteBuffer.clear();

            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Multiplies the current zoom by the scale (e.g. a pinch of 1.5) and returns the new zoom
     * level, or 0 when the camera is closed or cannot zoom.
     */
    public int zoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom() + 1;
            float newZoom;
            if (scale > 1) {
                newZoom = currentZoom + scale * (maxZoom / 10f);
            } else {
                newZoom = currentZoom * scale;
            }
            // Example with maxZoom 30 at level 9: currentZoom is 10; a pinch of 1.5 gives 10 + 1.5
            // * 3 = 14.5, rounded to 15, minus 1 = level 14; a scale of 0.5 gives 5, so level 4.
            // The result is clamped to 0..maxZoom.
            int zoom = Math.round(newZoom) - 1;
            if (zoom < 0) {
                zoom = 0;
            } else if (zoom > maxZoom) {
                zoom = maxZoom;
            }
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    /**
     * Sets the focus mode now if the camera is open and supports it, and remembers it for the next
     * start. Returns whether the running camera took it.
     */
    public boolean setFocusMode(String mode) {
        synchronized (cameraLock) {
            // Stored even when the camera is closed or rejects it, so the next createCamera tries
            // it again.
            focusMode = mode;
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFocusModes();
                if (supported != null && supported.contains(mode)) {
                    parameters.setFocusMode(mode);
                    camera.setParameters(parameters);
                    return true;
                }
            }
            return false;
        }
    }

    public String getFocusMode() {
        return focusMode;
    }

    private Camera createCamera() throws IOException {
        int cameraId = getIdForFacing(facing);
        // -1 means no camera faces the requested way.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera;
        try {
            // Open failures become IOException so callers of start handle a single exception type.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }
        if (camera == null) {
            throw new IOException("Could not open camera " + cameraId);
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        // Without a list of supported sizes the camera keeps its current size, which is still
        // recorded in previewSize.
        if (size != null) {
            previewSize = new Size(size.width, size.height);
            parameters.setPreviewSize(size.width, size.height);
        } else {
            Camera.Size current = parameters.getPreviewSize();
            previewSize = new Size(current.width, current.height);
        }

        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 is the format FrameProcessingRunnable labels frames with and the format
        // createPreviewBuffer sizes buffers for.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Must run before setParameters below, because it also sets the picture rotation on these
        // parameters.
        setRotation(camera, parameters, cameraId);

        if (focusMode != null) {
            List<String> supported = parameters.getSupportedFocusModes();
            if (supported != null && supported.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            } else {
                Log.i(TAG, "Camera focus mode " + focusMode + " is not supported on this device.");
                // Cleared so getFocusMode reports that no mode was applied.
                focusMode = null;
            }
        }
        if (flashMode != null) {
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null && supported.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            } else {
                flashMode = null;
            }
        }
        camera.setParameters(parameters);

        // With-buffer callbacks fill only buffers added through addCallbackBuffer; four are queued
        // so the camera keeps filling while one frame waits and the detector works on another.
        camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
        for (int i = 0; i < 4; i++) {
            camera.addCallbackBuffer(createPreviewBuffer(previewSize));
        }
        return camera;
    }

    private static int getIdForFacing(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported size closest to the requested one, by the sum of width and height
     * differences.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example: for a 1024x768 request, 1280x720 scores 256 + 48 = 304 and 960x720 scores
            // 64 + 48 = 112, so 960x720 wins; on a tie the earlier size is kept.
            int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * The supported range whose ends are closest to the requested frame rate.
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // Ranges are in frames per second times 1000, so 30 fps becomes 30000; a 15000-30000 range
        // scores 15000 and a 30000-30000 range scores 0.
        int desired = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                best = range;
                minDiff = diff;
            }
        }
        return best;
    }

    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Without a window manager the display is treated as unrotated.
        int displayRotation = windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its display angle is the complement. Example:
            // orientation 270 at display rotation 0 gives angle 270 and display angle 90.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // Back camera example: orientation 90 at display rotation 90 gives (90 - 90 + 360) %
            // 360 = 0.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // Both angles are multiples of 90, so angle / 90 gives 0 to 3.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    private byte[] createPreviewBuffer(Size size) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        long sizeInBits = (long) size.getHeight() * size.getWidth() * bitsPerPixel;
        // Example: NV21 uses 12 bits per pixel, so 1024x768 needs 9437184 bits, which is 1179648
        // bytes, plus 1 = 1179649.
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0d) + 1;

        byte[] byteArray = new byte[bufferSize];
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        // Registered so setNextFrame can map the array the camera hands back to its wrapper;
        // IdentityHashMap matches arrays by reference.
        bytesToByteBuffer.put(byteArray, buffer);
        return byteArray;
    }

    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            frameProcessor.setNextFrame(data, camera);
        }
    }

    /**
     * Hands the newest frame to the detector. A frame that arrives while the detector works
     * replaces the waiting one, whose buffer goes straight back to the camera.
     */
    private class FrameProcessingRunnable implements Runnable {

        private Detector<?> detector;
        /**
         * Frame timestamps are milliseconds since this runnable was built.
         */
        private final long startTimeMillis = SystemClock.elapsedRealtime();
        private final Object lock = new Object();
        private boolean active = true;

        private long pendingTimeMillis;
        private int pendingFrameId = 0;
        private ByteBuffer pendingFrameData;

        FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }

        void release() {
            if (detector != null) {
                detector.release();
                detector = null;
            }
        }

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                if (pendingFrameData != null) {
                    camera.addCallbackBuffer(pendingFrameData.array());
                    pendingFrameData = null;
                }
                ByteBuffer buffer = bytesToByteBuffer.get(data);
                if (buffer == null) {
                    // Not one of this source's buffers (the camera was restarted meanwhile).
                    return;
                }
                pendingTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
                // Ids count every accepted frame, including those replaced before processing, so
                // gaps in the ids mark dropped frames.
                pendingFrameId++;
                pendingFrameData = buffer;
                // Wakes run if it is waiting for a frame.
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            Frame outputFrame;
            ByteBuffer data;

            while (true) {
                synchronized (lock) {
                    // Waits until a frame is pending or stop clears active; an interrupt ends the
                    // thread.
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Checked after the wait so that stop ends the loop even while a frame is
                    // pending.
                    if (!active) {
                        return;
                    }
                    outputFrame = new Frame.Builder()
                            .setImageData(pendingFrameData, previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .setId(pendingFrameId)
                            .setTimestampMillis(pendingTimeMillis)
                            .setRotation(rotation)
                            .build();
                    // Taken out of the pending slot under the lock, so setNextFrame cannot hand
                    // this buffer back to the camera while the detector uses it.
                    data = pendingFrameData;
                    pendingFrameData = null;
                }

                try {
                    if (detector != null) {
                        detector.receiveFrame(outputFrame);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Exception thrown from receiver.", t);
                } finally {
                    // Not under the camera lock: stop holds it while it waits for this thread.
                    Camera current = camera;
                    if (current != null) {
                        current.addCallbackBuffer(data.array());
                    }
                }
            }
        }
    }

}
