/*
 * Lets the user pick one device of a project from a bottom-sheet wheel of device names. Candidates
 * are limited to the ids passed in, or, when none are, to the ids of the selector widget with the
 * given menu id. createAdapter builds the rows in project device order, records each row's device
 * id in deviceIndexMap, and finds the row of the preselected device. The choice is reported to the
 * activity as the menu id and the mapped device id.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.widget.pickers.StringWheel;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * Dialog used to choose Device item.
 *
 */
public final class DevicePickerDialog extends WheelBottomSheetFragment<String> {

    /**
     * No id list is passed, so the selector widget's own ids are used later.
     */
    public static DevicePickerDialog newInstance(Project project, int menuId, int selectedDeviceId) {
        DevicePickerDialog dialog = new DevicePickerDialog();

        Bundle arguments = new Bundle(3);
        arguments.putInt("project_id", project.getId());
        arguments.putInt("menu_id", menuId);
        arguments.putInt("dev_id", selectedDeviceId);

        dialog.setArguments(arguments);
        return dialog;
    }

    public static DevicePickerDialog newInstanceWithIds(Project project, ArrayList<Integer> deviceIds, int menuId, int selectedDeviceId) {
        DevicePickerDialog dialog = new DevicePickerDialog();

        Bundle arguments = new Bundle(4);
        arguments.putInt("project_id", project.getId());
        arguments.putInt("menu_id", menuId);
        arguments.putInt("dev_id", selectedDeviceId);
        // stored as an int array, the form onCreateDialog reads back
        int[] ids = null;
        if (deviceIds != null) {
            ids = new int[deviceIds.size()];
            for (int j = 0; j < ids.length; j++) {
                Integer id = deviceIds.get(j);
                // Null entries are stored as 0.
                ids[j] = id == null ? 0 : id;
            }
        }
        arguments.putIntArray("dev_ids", ids);

        dialog.setArguments(arguments);
        return dialog;
    }

    private int projectId;
    private int menuId;
    private int deviceId;
    /**
     * Maps a wheel row to its device id; createAdapter fills it, and onItemSelected reads it.
     */
    private SparseIntArray deviceIndexMap = new SparseIntArray();
    private int[] deviceIds = null;
    /**
     * Row to preselect; createAdapter sets it before the wheel asks for it.
     */
    private int selectedIndex = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            menuId = savedInstanceState.getInt("menu_id");
            projectId = savedInstanceState.getInt("project_id");
            deviceId = savedInstanceState.getInt("dev_id", 0);
            deviceIds = savedInstanceState.getIntArray("dev_ids");
        }

        if (deviceIds == null) {
            // An empty array stands for no list passed, which createAdapter then fills from the
            // selector widget.
            deviceIds = new int[0];
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("project_id", projectId);
        outState.putInt("menu_id", menuId);
        outState.putInt("dev_id", deviceId);
        outState.putIntArray("dev_ids", deviceIds);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.action_choose_device);
    }

    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        StringWheel stringWheel = new StringWheel();

        // If the project is not found, the wheel stays empty and only the fallback below runs.
        Project project = UserProfile.INSTANCE.getProjectById(projectId);

        selectedIndex = -1;

        if (project != null) {
            // onCreateDialog leaves an empty array when none was passed: the selector's own ids.
            if (deviceIds == null || deviceIds.length == 0) {
                // The widget under menuId must implement DeviceSelector, or this cast throws.
                DeviceSelector selectorWidget = (DeviceSelector) project.getWidget(menuId);
                if (selectorWidget != null) {
                    // The ids are copied so that later changes here do not touch the widget's own
                    // array.
                    deviceIds = ArrayUtils.clone(selectorWidget.getDeviceIds());
                }
            }

            ArrayList<Device> devices = project.getDevices();
            ArrayList<String> list = new ArrayList<>(devices.size());

            int i = 0;
            // Rows follow the project's device order, not the order of deviceIds, and i counts
            // only matching devices. For example, with devices 5, 7 and 9, ids {9, 5} and deviceId
            // 9, the rows are 5 then 9, the map is 0→5 and 1→9, and selectedIndex is 1.
            for (Device device : devices) {
                int id = device.getId();
                if (ArrayUtils.contains(deviceIds, id)) {
                    if (TextUtils.isEmpty(device.getName())) {
                        // Devices without a name get the default device name so the row is not
                        // blank.
                        list.add(getString(AppResources.StringRes.default_device_name));
                    } else {
                        list.add(device.getName());
                    }
                    deviceIndexMap.put(i, id);

                    if (id == deviceId) {
                        selectedIndex = i;
                    }

                    i++;
                }
            }

            stringWheel.setItems(list);
        }

        // When the preselected device is not listed, the wheel starts at row 0 and deviceId falls
        // back to the first listed id, if there is one.
        if (selectedIndex == -1) {
            if (deviceIds.length != 0) {
                deviceId = deviceIds[0];
            }
            selectedIndex = 0;
        }

        return stringWheel;
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<String> adapter) {
        return selectedIndex;
    }

    @Override
    protected void onItemSelected(String value, int selectedIndex) {
        if (getActivity() instanceof DeviceSelectedListener) {
            DeviceSelectedListener listener = ((DeviceSelectedListener) getActivity());
            // SparseIntArray returns 0 for a row with no mapping, so an unmapped row reports
            // device id 0.
            listener.onDeviceSelected(menuId, deviceIndexMap.get(selectedIndex));
        }
    }

    public interface DeviceSelectedListener {

        void onDeviceSelected(int widgetId, int deviceId);

    }

}
