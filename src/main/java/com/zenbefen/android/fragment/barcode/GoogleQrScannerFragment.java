/*
 * Scans QR and Code 128 values with the Play Services Vision barcode detector over a camera
 * preview and draws corner brackets around each tracked code. The detector and camera source are
 * built once in onViewCreated, after the base class has settled autoFocus. They are started on
 * every resume and stopped on pause. Detections flow from the MultiProcessor through
 * TrackerFactory, which reports each newly tracked code, and BarcodeTracker, which keeps its
 * graphic on the overlay. Touches on the top layout drive pinch zoom and tap selection; both
 * detection and taps skip values already in scannedValues2 before calling onScanned.
 */
package com.zenbefen.android.fragment.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.widget.qr.google.CameraSourcePreview;
import com.zenbefen.android.widget.qr.google.GraphicOverlay;
import com.zenbefen.android.widget.qr.google.QrCameraSource;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.HashSet;

public abstract class GoogleQrScannerFragment extends QrScanFragment {

    private CameraSourcePreview preview;
    protected CoordinatorLayout layoutTop;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private QrCameraSource scanner;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    /**
     * Values already passed to onScanned by this class. A value is added right after its first
     * onScanned call, so the same code seen or tapped again is not reported twice from here.
     */
    protected final HashSet<String> scannedValues2 = new HashSet<>();

    public GoogleQrScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.fr_google_qr_scanner, container, false);
        preview = rootView.findViewById(AppResources.IdRes.preview);
        preview.setQrViewListener(this);

        layoutTop = rootView.findViewById(AppResources.IdRes.layout_top);

        graphicOverlay = rootView.findViewById(AppResources.IdRes.graphicOverlay);

        tapDetector = new GestureDetector(getContext(), new TapListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        layoutTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both detectors must see every event, so each call runs before the results are
                // combined; writing them directly with || would skip the tap detector whenever the
                // scale detector returned true.
                boolean scaleHandled = scaleDetector.onTouchEvent(motionEvent);
                boolean tapHandled = tapDetector.onTouchEvent(motionEvent);
                return scaleHandled || tapHandled;
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, so autoFocus already holds the saved or preferred value;
        // flash starts off.
        startScanner(autoFocus, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If an earlier start failed, scanner is null and nothing starts.
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Override
    protected void setAutoFocus(boolean autoFocus) {
        if (scanner != null) {
            // Continuous-picture focus when on, single auto focus when off; does nothing before
            // startScanner or after a failed start has cleared scanner.
            if (autoFocus) {
                scanner.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else {
                scanner.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void startScanner(boolean autoFocus, boolean useFlash) {
        final Context context = getContext();

        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(context);
        // QR only sets QR_CODE and Code 128 only sets CODE_128. With both, the second call
        // replaces the first with QR_CODE | CODE_128. With neither, no format is set and the
        // builder keeps its default.
        if (qrEnabled) {
            detectorBuilder.setBarcodeFormats(Barcode.QR_CODE);
        }
        if (barcodeEnabled) {
            detectorBuilder.setBarcodeFormats(qrEnabled ? Barcode.QR_CODE | Barcode.CODE_128 : Barcode.CODE_128);
        }

        BarcodeDetector barcodeDetector = detectorBuilder.build();

        TrackerFactory trackerFactory = new TrackerFactory(graphicOverlay,
                new BarcodeListener() {
                    @Override
                    public void onBarcodeDetected(Barcode barcode) {
                        // Reached from TrackerFactory.create once per newly tracked code; the set
                        // check also drops values already reported by a tap or by an earlier
                        // tracking of the same code.
                        if (!scannedValues2.contains(barcode.rawValue)) {
                            GoogleQrScannerFragment.this.onScanned(barcode.rawValue);
                            scannedValues2.add(barcode.rawValue);
                        }
                    }
                });
        com.google.android.gms.vision.Detector.Processor<Barcode> processor = new MultiProcessor.Builder<>(trackerFactory).build();
        barcodeDetector.setProcessor(processor);

        if (!barcodeDetector.isOperational()) {
            // Detector is not ready yet; tell the user if the device is low on storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver only returns the current sticky broadcast, so a non-null
            // result means the low-storage condition is in effect.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Snackbar.make(layoutTop, AppResources.StringRes.prompt_low_storage_gs, Snackbar.LENGTH_LONG).show();
            }
        }

        // Back camera, requested 1080 by 1920 preview at 30 frames per second; null is passed as
        // the focus mode when autofocus is off and as the flash mode when flash is off.
        QrCameraSource.Builder cameraSourceBuilder = new QrCameraSource.Builder(context, barcodeDetector)
                .setFacing(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1080, 1920)
                .setRequestedFps(30f)
                .setFocusMode(autoFocus ? android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH : null);
        scanner = cameraSourceBuilder.build();
    }

    private void startCamera() throws SecurityException {
        // Check for the necessary Google Play Services to use the Vision API.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        // A Play Services problem shows the library's error dialog under request code 9001, but
        // the start is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001).show();
        }

        if (scanner != null) {
            try {
                // Any IOException or RuntimeException releases the camera source and drops the
                // reference, so later pause, zoom and focus calls skip it and later resumes start
                // nothing; onCameraFailed then shows the error dialog.
                preview.start(scanner, graphicOverlay);
            } catch (IOException e) {
                // Unable initialize camera source
                scanner.release();
                scanner = null;

                onCameraFailed();
            } catch (RuntimeException e) {
                scanner.release();
                scanner = null;

                onCameraFailed();
            }
        }
    }

    private boolean handleTap(float rawX, float rawY) {
        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);

        // Converts the raw screen tap into overlay coordinates by subtracting the overlay's screen
        // position and dividing by its scale factors; for example, raw x 600 over an overlay at
        // screen x 100 with width factor 2.5 gives x 200.
        float x = (rawX - location[0]) / graphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / graphicOverlay.getHeightScaleFactor();

        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (BarcodeGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // The first code whose box contains the point wins at once; otherwise the code with
            // the nearest box centre wins.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {

                best = barcode;
                break;
            } else {
                float dx = x - barcode.getBoundingBox().centerX();
                float dy = y - barcode.getBoundingBox().centerY();
                // The squared distance orders codes the same way as the real distance without a
                // square root: offsets 3 and 4 give 25, which beats offsets 6 and 0 giving 36.
                float distance = (dx * dx) + (dy * dy); // actually squared distance

                if (distance < bestDistance) {
                    best = barcode;
                    bestDistance = distance;
                }
            }
        }

        // The tap counts as handled whenever a code is on the overlay, even one already reported;
        // with no codes it returns false.
        if (best != null) {
            if (!scannedValues2.contains(best.rawValue)) {
                onScanned(best.rawValue);
                scannedValues2.add(best.rawValue);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void showSnackbar(int messageResId, int duration) {
        Snackbar.make(layoutTop, messageResId, duration).show();
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false makes the detector keep accumulating from the gesture start, so
            // getScaleFactor in onScaleEnd covers the whole pinch, which is applied as one zoom
            // step.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            if (scanner != null) {
                scanner.zoom(scaleGestureDetector.getScaleFactor());
            }
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Reports the barcode under, or nearest to, the tap position.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return handleTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    private interface BarcodeListener {

        void onBarcodeDetected(Barcode barcode);

    }

    /**
     * MultiProcessor calls create once for each code it starts tracking, so the listener hears of
     * a code as soon as it is first seen, before its tracker receives updates. Each tracker gets
     * its own graphic on the shared overlay.
     */
    private static class TrackerFactory implements MultiProcessor.Factory<Barcode> {

        private GraphicOverlay<BarcodeGraphic> overlay;
        private BarcodeListener listener;

        TrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeListener callback) {
            this.overlay = overlay;
            this.listener = callback;
        }

        @Override
        public Tracker<Barcode> create(Barcode barcode) {
            BarcodeGraphic graphic = new BarcodeGraphic(overlay);

            if (listener != null) {
                listener.onBarcodeDetected(barcode);
            }

            return new BarcodeTracker(overlay, graphic);
        }
    }

    /**
     * Keeps one graphic in step with one tracked code. Each update adds the graphic and refreshes
     * its barcode; a missed frame or the end of tracking removes it, and a later update adds it
     * back.
     */
    private static class BarcodeTracker extends Tracker<Barcode> {

        private GraphicOverlay<BarcodeGraphic> overlay;
        private BarcodeGraphic graphic;

        BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
            this.overlay = overlay;
            this.graphic = graphic;
        }

        @Override
        public void onNewItem(int id, Barcode item) {
            graphic.setTrackId(id);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
            overlay.add(graphic);
            graphic.setBarcode(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detectionResults) {
            overlay.remove(graphic);
        }

        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
    }

    private static class BarcodeGraphic extends GraphicOverlay.Graphic {

        private int trackId;

        /**
         * Volatile so that draw sees the latest value written by setBarcode; draw reads it once
         * into a local so a single frame uses a single barcode.
         */
        private volatile Barcode barcode;
        private Paint paint;
        private final RectF boundingBox;

        BarcodeGraphic(GraphicOverlay overlay) {
            super(overlay);

            Context context = overlay.getContext();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.zenbefen_green));
            paint.setStrokeWidth(12.0f);
            paint.setStyle(Paint.Style.STROKE);
            boundingBox = new RectF();
        }

        public void setTrackId(int trackId) {
            this.trackId = trackId;
        }

        private Barcode getBarcode() {
            return barcode;
        }

        void setBarcode(Barcode barcode) {
            this.barcode = barcode;
            postInvalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            Barcode barcode = this.barcode;
            if (barcode == null) {
                return;
            }

            // Copies the box from the barcode's coordinates and maps each edge to view coordinates
            // through the overlay's translation.
            boundingBox.set(barcode.getBoundingBox());

            boundingBox.left = translateX(boundingBox.left);
            boundingBox.top = translateY(boundingBox.top);
            boundingBox.right = translateX(boundingBox.right);
            boundingBox.bottom = translateY(boundingBox.bottom);

            // Each bracket arm is an eighth of the box width, for example 50 pixels for a
            // 400-pixel box. It starts 6 pixels beyond the corner, half the 12-pixel stroke, so
            // the two arms of a corner overlap and close it.
            float gap = 6.0f;
            float len = boundingBox.width() / 8.0f;

            // Corners are drawn top-left, bottom-left, top-right, then bottom-right, each as a
            // vertical then a horizontal arm pointing into the box.
            canvas.drawLine(boundingBox.left, boundingBox.top - gap, boundingBox.left, boundingBox.top + len, paint);
            canvas.drawLine(boundingBox.left - gap, boundingBox.top, boundingBox.left + len, boundingBox.top, paint);

            canvas.drawLine(boundingBox.left, boundingBox.bottom + gap, boundingBox.left, boundingBox.bottom - len, paint);
            canvas.drawLine(boundingBox.left - gap, boundingBox.bottom, boundingBox.left + len, boundingBox.bottom, paint);

            canvas.drawLine(boundingBox.right, boundingBox.top - gap, boundingBox.right, boundingBox.top + len, paint);
            canvas.drawLine(boundingBox.right + gap, boundingBox.top, boundingBox.right - len, boundingBox.top, paint);

            canvas.drawLine(boundingBox.right, boundingBox.bottom + gap, boundingBox.right, boundingBox.bottom - len, paint);
            canvas.drawLine(boundingBox.right + gap, boundingBox.bottom, boundingBox.right - len, boundingBox.bottom, paint);
        }

    }

}
