/*
 * Lets the user erase stored report data for a project's devices. onCreate collects the devices
 * named in any source of the reporting widget and shows them in the one RecyclerView. deviceId
 * switches that list between the devices and the streams of one device, and back returns from the
 * streams to the devices. The adapters call onEraseAll, onEraseDevice and onSourceToggled. A
 * confirmation dialog, tagged with the chosen scope, calls onErase, which sends an
 * EraseReportsDataAction. The server's reply for action 76 is shown in a snackbar.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zenbefen.android.R;
import com.zenbefen.android.fragment.EraseConfirmDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.EraseReportsDataAction;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.widget.reporting.erase.EraseDeviceAdapter;
import com.zenbefen.android.widget.reporting.erase.EraseSourceAdapter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * Erases stored report data (action 76): all devices of the project at once, or one device,
 * either whole or only the chosen data streams. The first list shows the devices that feed the
 * reporting widget; tapping one lists its streams.
 */
public class EraseDevicesActivity extends AbstractActivity implements EraseConfirmDialogFragment.EraseListener,
        EraseDeviceAdapter.Listener, EraseSourceAdapter.Listener {

    public static Intent newIntent(Context context, int projectId) {
        Intent intent = new Intent(context, EraseDevicesActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    /**
     * Each tag both names the dialog in the fragment manager and tells onErase which scope the
     * user confirmed.
     */
    private static final String TAG_ERASE_ALL = "erase_all";
    private static final String TAG_ERASE_DEVICE = "erase_device";

    /**
     * This comes from the intent or from restored state and is -1 if absent; with -1 no project is
     * found and the screen closes.
     */
    private int projectId;
    private RecyclerView list;
    private EraseDeviceAdapter deviceAdapter;
    private EraseSourceAdapter sourceAdapter;

    /**
     * The list is built once in onCreate and is not refreshed while the screen is open.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * The device whose streams are listed, or -1 while the device list shows.
     */
    private int deviceId = -1;
    /**
     * These stream entries belong to the device being shown; their isSelected flags hold this
     * screen's choice, and onErase sends the checked ones.
     */
    private ArrayList<ReportDataStream> streams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_erase_devices);
        enableBackNavigation();
        setTitle(R.string.act_erase_title);

        // Only projectId is saved, so after a restore the screen starts again on the device list,
        // with no device or stream choice.
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (args != null) {
            projectId = args.getInt("projectId", -1);
        }

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        ReportingWidget reportingWidget = project == null ? null : (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
        // Without a project or a reporting widget there is nothing to erase, so the screen closes
        // at once.
        if (reportingWidget == null) {
            finish();
            return;
        }

        // Only devices named by a source of the reporting widget have report data.
        for (Device device : project.getDevices()) {
            for (ReportSource source : reportingWidget.getSources()) {
                if (ArrayUtils.contains(source.getDeviceIds(), device.getId())) {
                    devices.add(device);
                    // The loop stops at the first matching source, so a device named by several
                    // sources is listed only once.
                    break;
                }
            }
        }

        list = findViewById(R.id.act_erase_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new EraseDeviceAdapter(this);
        deviceAdapter.setDevices(devices, getString(R.string.default_device_name));
        sourceAdapter = new EraseSourceAdapter(this);
        showDevices();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
    }

    private void showDevices() {
        // Resetting deviceId to -1 is what makes back and onEraseAll treat the screen as the
        // device list again.
        deviceId = -1;
        list.setAdapter(deviceAdapter);
    }

    @Override
    public void onBackPressed() {
        // From the stream list, back returns to the devices instead of closing the screen.
        if (deviceId != -1) {
            showDevices();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEraseAll() {
        // The same callback name serves both lists: "erase all" in the device list, "erase
        // device" in the stream list.
        if (deviceId == -1) {
            // The message counts every listed device; for example, three devices give the message
            // for three.
            EraseConfirmDialogFragment.newInstance(EraseConfirmDialogFragment.getDevicesEraseMessage(this, devices.size()), TAG_ERASE_ALL)
                    .show(getSupportFragmentManager(), TAG_ERASE_ALL);
        } else {
            int count = getSelectedStreams().length;
            // For example, two checked streams give the datastream message for 2, and none gives
            // the message for one device, which matches onErase erasing the whole device when no
            // stream is chosen.
            String message = count == 0 ? EraseConfirmDialogFragment.getDevicesEraseMessage(this, 1)
                    : EraseConfirmDialogFragment.getDatastreamsEraseMessage(this, count);
            EraseConfirmDialogFragment.newInstance(message, TAG_ERASE_DEVICE)
                    .show(getSupportFragmentManager(), TAG_ERASE_DEVICE);
        }
    }

    @Override
    public void onEraseDevice(int deviceId) {
        this.deviceId = deviceId;
        streams = new ArrayList<>();
        ReportingWidget reportingWidget = findReportingWidget();
        if (reportingWidget != null) {
            for (ReportSource source : reportingWidget.getSources()) {
                if (ArrayUtils.contains(source.getDeviceIds(), deviceId)) {
                    for (ReportDataStream stream : source.getDataStreams()) {
                        // Every stream starts unchecked each time a device is opened, and only the
                        // first source naming the device supplies streams.
                        ReportDataStream copy = new ReportDataStream(stream);
                        copy.isSelected = false;
                        streams.add(copy);
                    }
                    break;
                }
            }
        }
        // The adapter gets this same list, so the positions it reports to onSourceToggled index
        // into streams.
        sourceAdapter.setSources(streams, getString(R.string.act_report_data));
        list.setAdapter(sourceAdapter);
    }

    @Override
    public void onSourceToggled(int position, boolean selected) {
        // A position past the end is ignored instead of throwing.
        if (position < streams.size()) {
            streams.get(position).isSelected = selected;
        }
    }

    private ReportDataStream[] getSelectedStreams() {
        ArrayList<ReportDataStream> selected = new ArrayList<>();
        for (ReportDataStream stream : streams) {
            if (stream.isSelected) {
                selected.add(stream);
            }
        }
        // The array is empty when nothing is checked, which onEraseAll and onErase read as the
        // whole device.
        return selected.toArray(new ReportDataStream[0]);
    }

    /**
     * With no stream chosen the whole device is erased.
     */
    @Override
    public void onErase(String tag) {
        if (TAG_ERASE_ALL.equals(tag)) {
            sendAction(EraseReportsDataAction.newEraseAllDevicesDataAction(projectId));
        } else if (TAG_ERASE_DEVICE.equals(tag) && deviceId != -1) {
            // After the device erase is sent, the screen goes back to the device list; an erase of
            // all devices keeps that list on screen.
            sendAction(EraseReportsDataAction.newEraseDeviceDataAction(projectId, deviceId, getSelectedStreams()));
            showDevices();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // Replies to other actions go only to the parent; this one shows success or failure.
        if (response.getActionId() == 76) {
            Snackbar.make(findViewById(R.id.act_erase_top),
                    response.isSuccess() ? R.string.act_erase_sent : R.string.act_erase_failed,
                    Snackbar.LENGTH_LONG).show();
        }
    }

    private ReportingWidget findReportingWidget() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // The widget is looked up again on each call instead of being kept from onCreate.
        return project == null ? null : (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
    }

}
