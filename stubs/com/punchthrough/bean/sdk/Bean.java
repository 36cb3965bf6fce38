// Stand-in for the LightBlue Bean SDK class com.punchthrough.bean.sdk.Bean (a device SDK the
// registry does not serve). It speaks no Bean protocol, so no link is ever made: connect reports
// onConnectionFailed on the main thread, and serial messages are dropped while not connected.
package com.punchthrough.bean.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Bean {

    private static final String TAG = "Bean";

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BeanListener beanListener;

    public Bean(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void connect(Context context, BeanListener listener) {
        beanListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (beanListener != null) {
                    beanListener.onConnectionFailed();
                }
            }
        });
    }

    public void disconnect() {
        // Never connected, so there is no link to close and no onDisconnected to report.
        beanListener = null;
    }

    public void sendSerialMessage(byte[] message) {
        Log.w(TAG, "Not connected, dropping serial message of " + message.length + " bytes");
    }
}
