/*
 * Tests ZXingQRCameraView against Robolectric's shadow Camera. A view started in a bare Activity
 * has its private camera field read by reflection; frames carrying a QR code drawn with ZXing's
 * QRCodeWriter are pushed through the preview callback, and the main looper is idled while waiting
 * for the listener. The tests expect one result per startCamera call, nothing from a frame without
 * a code, and a released camera after stopCamera.
 */
package com.zenbefen.android.widget.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scanner view of the QR screens: camera frames in, decoded text out to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ZXingQRCameraViewTest {

    /**
     * Texts the listener received, in order; failed turns true only if the view reports a camera
     * failure.
     */
    private final List<String> scanned = new ArrayList<>();
    private boolean failed;

    private ZXingQRCameraView startScanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZXingQRCameraView view = new ZXingQRCameraView(activity);
        activity.setContentView(view);
        view.setQrCameraViewListener(new QrViewListener() {
            @Override
            public void onScanned(String data) {
                scanned.add(data);
            }

            @Override
            public void onCameraFailed() {
                failed = true;
            }
        });
        // The listener is set before startCamera so a failure to open would reach it; the test
        // checks failed is still false afterwards.
        view.startCamera();
        return view;
    }

    /**
     * Reads the private field named camera; if that field is renamed both tests fail here at
     * getDeclaredField.
     */
    private static Camera cameraOf(ZXingQRCameraView view) throws Exception {
        Field field = ZXingQRCameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }

    /** An NV21 preview frame of the camera's preview size showing the text as a QR code. */
    private static byte[] frameWithQr(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code side is three quarters of the shorter side, leaving a light margin; a 640x480
        // preview gives a 360-pixel code.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full Y plane followed by a half-size chroma plane, hence
        // width*height*3/2 bytes; only the Y plane, the first width*height bytes, is drawn into.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xE0 is a light luminance and 0x10 a dark one, so set modules are dark on a light
        // ground.
        Arrays.fill(frame, (byte) 0xE0);
        // Centring: for 640x480 and a 360 code, left is 140 and top is 60.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Row-major Y index: row top+y times the frame width, plus the column.
                frame[(top + y) * size.width + left + x] = code.get(x, y) ? (byte) 0x10 : (byte) 0xE0;
            }
        }
        return frame;
    }

    /** Decoding runs on the view's own thread; waits until the listener holds that many texts. */
    private void waitForResults(int count) throws InterruptedException {
        // Waits at most ten seconds and does not fail itself, so a timeout shows up in the
        // assertion that follows.
        long end = System.currentTimeMillis() + 10000;
        while (scanned.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper each round runs whatever the decoding thread posted there,
            // such as the listener call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFrameWithAQrCodeReachesTheListenerOnce() throws Exception {
        ZXingQRCameraView view = startScanner();
        Camera camera = cameraOf(view);
        assertFalse(failed);

        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "zb://device?token=abc123"));
        waitForResults(1);
        assertEquals(Arrays.asList("zb://device?token=abc123"), scanned);

        // Scanning pauses after a result until the screen starts the camera again.
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "second"));
        // A fixed wait plus idle gives a second decode time to arrive; the count must still be 1.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scanned.size());

        // Starting the camera again resumes scanning, and the same second frame now decodes.
        view.startCamera();
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "second"));
        waitForResults(2);
        assertEquals(Arrays.asList("zb://device?token=abc123", "second"), scanned);
        view.stopCamera();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aBlankFrameReportsNothing() throws Exception {
        ZXingQRCameraView view = startScanner();
        Camera camera = cameraOf(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Same size and fill as the code frames, so the only difference is the missing code.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 0xE0);
        shadowOf(camera).invokePreviewCallback(blank);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanned.isEmpty());
        // The view is still scanning: the next frame with a code is decoded.
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "after blank"));
        waitForResults(1);
        assertEquals(Arrays.asList("after blank"), scanned);
        view.stopCamera();
    }
}
