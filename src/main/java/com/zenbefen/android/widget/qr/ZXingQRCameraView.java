/*
 * Owns an android.hardware.Camera and a full-size SurfaceView, starts the preview once the camera
 * is open and the surface exists, and passes preview frames through decodeFrame to a HandlerThread
 * where a MultiFormatReader decodes them. Two volatile flags gate this: scanning admits new
 * frames, and decoding keeps at most one frame in flight on the decode thread. The reader and its
 * format list are used by both the main and the decode thread, always under the reader's monitor.
 * Decoded text is posted back to the main thread, where deliver clears scanning so only the first
 * result reaches the listener.
 */
package com.zenbefen.android.widget.qr;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview that decodes codes with ZXing. Preview frames are decoded one at a time on a
 * background thread (frames arriving meanwhile are skipped); the first code found goes to the
 * listener on the main thread and scanning pauses until startCamera is called again.
 */
public class ZXingQRCameraView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ZXingQRCameraView";

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QrViewListener listener;
    /**
     * Used from the main thread in setFormats and from the decode thread in decode, always inside
     * synchronized (reader), which also guards formats.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final List<BarcodeFormat> formats = new ArrayList<>();
    private boolean autoFocus = true;

    private Camera camera;
    private boolean surfaceReady = false;
    /**
     * Keeps startPreview from running twice and stopPreview from running on a stopped preview.
     */
    private boolean previewing = false;

    // True while frames should be decoded; set by startCamera and cleared by a result or stop.
    private volatile boolean scanning = false;
    // True while a frame is being decoded.
    private volatile boolean decoding = false;

    private HandlerThread decodeThread;
    private Handler decodeHandler;

    public ZXingQRCameraView(Context context) {
        this(context, null);
    }

    public ZXingQRCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingQRCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFormats(null);
    }

    public void setQrCameraViewListener(QrViewListener listener) {
        this.listener = listener;
    }

    /**
     * Formats to decode; null means QR codes only, and an empty list decodes nothing.
     */
    public void setFormats(List<BarcodeFormat> newFormats) {
        // Locking the reader means a frame being decoded on the decode thread never sees a
        // half-updated format list or half-set hints.
        synchronized (reader) {
            formats.clear();
            if (newFormats == null) {
                formats.add(BarcodeFormat.QR_CODE);
            } else {
                formats.addAll(newFormats);
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(formats));
            reader.setHints(hints);
        }
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        if (camera != null) {
            applyFocusMode(camera);
        }
    }

    /**
     * Opens the back camera if needed and (re)starts scanning. Failure to open it is reported
     * through onCameraFailed.
     */
    public void startCamera() {
        if (camera == null) {
            try {
                // Camera.open() with no id opens the first back-facing camera and returns null
                // when there is none, hence the null check below as well as the catch.
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                notifyCameraFailed();
                return;
            }
            applyFocusMode(camera);
            // Done only when the camera is newly opened; a restart after a result reuses the
            // existing callback.
            camera.setPreviewCallback(this);
        }
        startDecodeThread();
        scanning = true;
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        startPreviewIfReady();
    }

    public void stopCamera() {
        // Cleared first so a frame decoded in the meantime is dropped by deliver.
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        // quit drops decode tasks that have not run yet; resetting decoding afterwards lets the
        // next startCamera accept frames even though a dropped task never cleared it.
        stopDecodeThread();
    }

    private void startPreviewIfReady() {
        // Called from both startCamera and surfaceCreated; whichever of the two happens last
        // actually starts the preview.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to start the camera preview", e);
            stopCamera();
            notifyCameraFailed();
        }
    }

    private void applyFocusMode(Camera camera) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFocusModes();
            // Continuous focus when autoFocus is on, plain autofocus otherwise; a mode the device
            // lacks leaves the current mode unchanged.
            String mode = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
            if (supported != null && supported.contains(mode)) {
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Unable to set the focus mode", e);
        }
    }

    /**
     * Degrees the back camera image must turn to look upright on the current display.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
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
        }
        // Example: a sensor mounted at 90 degrees gives 90 at ROTATION_0, 0 at ROTATION_90, and
        // (90 - 270 + 360) % 360 = 180 at ROTATION_270; adding 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startDecodeThread() {
        if (decodeThread == null) {
            decodeThread = new HandlerThread("qr-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
    }

    private void stopDecodeThread() {
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        decoding = false;
    }

    /**
     * A preview frame in the camera's NV21 format. Skipped while not scanning or while an earlier
     * frame is still being decoded.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || decoding || data == null || camera == null) {
            return;
        }
        Camera.Size size;
        try {
            // getParameters throws once the camera has been released, so a frame arriving during
            // shutdown is skipped instead of crashing the callback.
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        if (size == null) {
            return;
        }
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one luminance-first frame (NV21 or any YUV layout whose first width*height bytes
     * are the Y plane) on the decode thread.
     */
    public void decodeFrame(final byte[] data, final int width, final int height) {
        final Handler handler = decodeHandler;
        // The length check ensures the Y plane is complete: a 640x480 frame needs at least 307200
        // bytes.
        if (!scanning || decoding || handler == null || data.length < width * height) {
            return;
        }
        // Set before posting so frames arriving before the task runs are skipped; the task clears
        // it after decoding, whether or not text was found.
        decoding = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared before the result is posted, so the next frame may be decoded while the
                // main thread has not yet delivered this one; deliver then drops any later result
                // once scanning is false.
                decoding = false;
                if (text != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(text);
                        }
                    });
                }
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        synchronized (reader) {
            if (formats.isEmpty()) {
                return null;
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                return result.getText();
            } catch (ReaderException e) {
                // Nothing readable in this frame. QR codes read at any angle, but a bar code lying
                // across the sensor's lines needs the frame turned by 90 degrees.
                if (formats.size() == 1 && formats.get(0) == BarcodeFormat.QR_CODE) {
                    // A QR-only reader skips the rotated retry, which halves the work on frames
                    // with no code.
                    return null;
                }
                // Resetting between attempts keeps state from the failed pass out of the rotated
                // one.
                reader.reset();
                // The dimensions swap after rotation: a 640x480 frame is decoded as 480 wide and
                // 640 high.
                PlanarYUVLuminanceSource rotated = new PlanarYUVLuminanceSource(rotateLuminance(data, width, height),
                        height, width, 0, 0, height, width, false);
                try {
                    return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(rotated))).getText();
                } catch (ReaderException e2) {
                    return null;
                }
            } finally {
                // Runs on every path, so the next frame starts with a freshly reset reader.
                reader.reset();
            }
        }
    }

    /**
     * The Y plane turned clockwise: a width x height frame becomes height x width.
     */
    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y. With width 4 and height
                // 2, the top-left pixel (0,0) goes to index 0*2 + 1 = 1, the right end of the
                // first new row of 2, which is a clockwise turn.
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }

    private void deliver(String text) {
        // A result that arrives after stopCamera, or after an earlier result, is dropped.
        if (!scanning) {
            return;
        }
        scanning = false;
        if (listener != null) {
            listener.onScanned(text);
        }
    }

    private void notifyCameraFailed() {
        if (listener != null) {
            listener.onCameraFailed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreviewIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is kept open and only the preview stops; surfaceCreated restarts it while the
        // camera is still held.
        surfaceReady = false;
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the camera and the decode thread whenever the view leaves the window, even if
        // the host never called stopCamera.
        stopCamera();
    }

}
