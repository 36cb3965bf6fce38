/*
 * After the base widget update, colours the icon and fills the value view with either the selected
 * device's text or the selector's hint. In direct mode the widget value is parsed as a device id
 * and is shown only if the project contains that device and the selector reports it as connected.
 * Otherwise the project must have devices according to ProjectLookup, and the id must also be
 * among ProjectLookup's device ids; if any check fails, the hint is shown.
 */
package cc.zenbefen.export.selector;

import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ProjectLookup;
import com.zenbefen.android.widget.dashboard.devicecontrols.DeviceSelectorWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

/**
 * Device Selector Widget View binder.
 */
public class DeviceSelectorBinder extends DeviceSelectorWidget {

    /**
     * Chooses between the direct id check and the check against ProjectLookup's device ids.
     */
    private final boolean useDirectValue;

    public DeviceSelectorBinder(boolean useDirectValue) {
        super();
        this.useDirectValue = useDirectValue;
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        super.onWidgetUpdate(view, project, widget);

        DeviceSelector mDeviceSelector = (DeviceSelector) widget;
        updateIconColor(view, mDeviceSelector);
        FontSizeDependentTextView textView = ((WidgetValueLayout) view).getValueView();

        if (useDirectValue) {
            // A value that cannot be parsed becomes -1 and shows the hint.
            int deviceId = NumberParser.parseInt(mDeviceSelector.getValue(), -1);
            if (deviceId == -1
                    || !project.containsDevice(deviceId)
                    || !mDeviceSelector.isDeviceConnected(deviceId)) {
                setHintText(textView, mDeviceSelector.getHint(), mDeviceSelector);
            } else {
                setDeviceText(textView, project.getDevice(deviceId), mDeviceSelector);
            }
        } else {
            boolean isInMultiTabApp = ProjectLookup.hasDevices(project, false);
            if (isInMultiTabApp) {
                // A value that cannot be parsed becomes 0 here. An id not in the lookup list, for
                // example 0, is changed to -1 so the check below shows the hint.
                int deviceId = NumberParser.parseInt(mDeviceSelector.getValue(), 0);
                if (!ProjectLookup.getDeviceIds(project, false).contains(deviceId)) {
                    deviceId = -1;
                }
                if (deviceId == -1
                        || !project.containsDevice(deviceId)
                        || !mDeviceSelector.isDeviceConnected(deviceId)) {
                    setHintText(textView, mDeviceSelector.getHint(), mDeviceSelector);
                } else {
                    setDeviceText(textView, project.getDevice(deviceId), mDeviceSelector);
                }
            } else {
                // A project with no devices found by the lookup always shows the hint.
                setHintText(textView, mDeviceSelector.getHint(), mDeviceSelector);
            }
        }
    }
}
