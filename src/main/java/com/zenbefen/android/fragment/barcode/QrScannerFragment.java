/*
 * Runs scanning through a ZXing camera view. The view is registered to report back to this
 * fragment when the layout is inflated, and configured once the base class has settled autofocus.
 * The camera runs between resume and pause, and the listener is detached when the view is
 * destroyed.
 */
package com.zenbefen.android.fragment.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.widget.qr.ZXingQRCameraView;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;

import java.util.LinkedList;
import java.util.List;

public abstract class QrScannerFragment extends QrScanFragment {

    protected ZXingQRCameraView qrCameraView;
    protected CoordinatorLayout layoutTop;

    public QrScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.fr_qr_scanner, container, false);
        qrCameraView = rootView.findViewById(AppResources.IdRes.qrdecoderview);
        layoutTop = rootView.findViewById(AppResources.IdRes.layout_top);
        qrCameraView.setQrCameraViewListener(this);
        return rootView;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Called first so autoFocus holds the saved or preferred value before it is pushed to the
        // view.
        super.onViewCreated(view, savedInstanceState);

        qrCameraView.setAutoFocus(autoFocus);

        // QR only gives [QR_CODE], both flags give [QR_CODE, CODE_128], and with neither flag the
        // view gets an empty list.
        List<BarcodeFormat> formats = new LinkedList<BarcodeFormat>();
        if (qrEnabled) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (barcodeEnabled) {
            formats.add(BarcodeFormat.CODE_128);
        }
        qrCameraView.setFormats(formats);
    }

    @Override
    protected void setAutoFocus(boolean autoFocus) {
        // Null before onCreateView; onViewCreated applies the field to the view later anyway.
        if (qrCameraView != null) {
            qrCameraView.setAutoFocus(autoFocus);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the camera view from calling back into this fragment after its view is gone.
        qrCameraView.setQrCameraViewListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        qrCameraView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        qrCameraView.stopCamera();
    }

    @Override
    protected void showSnackbar(int messageResId, int duration) {
        Snackbar.make(layoutTop, messageResId, duration).show();
    }

}
