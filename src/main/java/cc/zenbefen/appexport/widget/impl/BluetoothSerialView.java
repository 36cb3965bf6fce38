/*
 * Adds a connection indicator to the Bluetooth serial widget. After the base update, the icon
 * pulses from opaque to transparent and back while no Bluetooth connection matches the widget's
 * name, and the pulse stops once one does. pulseAnimator is non-null exactly while pulsing, which
 * keeps repeated updates from starting a second animator.
 */
package cc.zenbefen.appexport.widget.impl;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.factory.general.BluetoothSerialWidget;

public class BluetoothSerialView
        extends BluetoothSerialWidget {

    private ObjectAnimator pulseAnimator;

    public BluetoothSerialView() {
        super();
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        super.onWidgetUpdate(view, project, widget);

        BluetoothSerial bluetoothSerial = (BluetoothSerial) widget;
        boolean connected = DimensionUtils.isBluetoothConnected(view.getContext(), bluetoothSerial.getName());
        if (connected) {
            if (pulseAnimator != null) {
                // end() jumps the alpha to its final keyframe, 1.0, so a connected icon is left
                // fully opaque.
                pulseAnimator.end();
                pulseAnimator = null;
            }
        } else {
            if (pulseAnimator == null) {
                // Each cycle takes the platform's long animation time and restarts forever, with
                // the alpha going 1, 0, 1.
                pulseAnimator = ObjectAnimator.ofFloat(getIconView(), "alpha", 1.0f, 0.0f, 1.0f);
                pulseAnimator.setDuration(view.getResources()
                        .getInteger(android.R.integer.config_longAnimTime));
                pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
                pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                pulseAnimator.start();
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        if (pulseAnimator != null) {
            // The animator is cancelled on unbind so it stops driving the detached icon; cancel()
            // leaves the alpha where it was.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }
}
