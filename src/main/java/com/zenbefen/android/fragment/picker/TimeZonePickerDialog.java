/*
 * Bottom-sheet wheel that lists every time zone the runtime reports as a formatted string and
 * reports the chosen zone's id to the host activity and/or parent fragment through
 * TimeZoneListener. The current id arrives as "tz" in the arguments or in saved state and is read
 * in onCreateDialog. createAdapter builds both the sorted list and zoneMap, and onItemSelected
 * then uses zoneMap to turn the picked string back into an id.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.pickers.StringWheel;
import com.zenbefen.android.widget.wheel.WheelAdapter;

/**
 * Timezone picker dialog user to choose timezone.
 *
 */
public final class TimeZonePickerDialog extends WheelBottomSheetFragment<String> {

    public interface TimeZoneListener {
        void onTimeZoneSelected(String timezone);
    }

    private String selectedZone;
    /**
     * Display string to zone id, filled by createAdapter; onItemSelected needs it filled first,
     * and a string missing from it yields null.
     */
    private HashMap<String, String> zoneMap = new HashMap<>();

    public TimeZonePickerDialog() {
        super();
    }

    public static TimeZonePickerDialog newInstance(String zone) {
        Bundle args = new Bundle(1);
        args.putString("tz", zone);

        TimeZonePickerDialog timezonePickerDialog = new TimeZonePickerDialog();
        timezonePickerDialog.setArguments(args);
        return timezonePickerDialog;
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.prompt_timezone);
    }

    @Override
    protected WheelAdapter<String> createAdapter(@NonNull Context context) {
        String[] tzIds = TimeZone.getAvailableIDs();
        // One Calendar instance is passed to every formatGmtOffset call in the loop.
        Calendar mCalendar = GregorianCalendar.getInstance();
        List<String> selectedTimeZones = new LinkedList<>();

        //map each zone's display string back to its zone id
        for (int i = tzIds.length - 1; i >= 0; i--) {
            // Each display string ends with the zone's own id, so no two ids share one: the list
            // gets one distinct entry per id, and each entry maps back to its own id (Asia/Hanoi
            // aside, below).
            String displayName = FormatUtils.formatGmtOffset(mCalendar, TimeZone.getTimeZone(tzIds[i]));
            //Asia/Hanoi is mapped to Asia/Ho_Chi_Minh
            if ("Asia/Hanoi".equals(tzIds[i])) {
                // The entry keeps Hanoi's own display string; only the reported id differs.
                zoneMap.put(displayName, "Asia/Ho_Chi_Minh");
            } else {
                zoneMap.put(displayName, tzIds[i]);
            }
            selectedTimeZones.add(displayName);
        }

        //sort alphabetically
        Collections.sort(selectedTimeZones, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // String.compareTo orders by UTF-16 code units, so the order is case-sensitive and
                // ignores locale; the loop's reverse order has no effect after this sort.
                return o1.compareTo(o2);
            }
        });

        StringWheel wheel = new StringWheel();
        wheel.setItems(selectedTimeZones);
        return wheel;
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<String> adapter) {
        // The list is built with formatGmtOffset but searched with formatZoneOffset, so the
        // current zone is preselected only when both produce the same string for it.
        return adapter.indexOf(FormatUtils.formatZoneOffset(selectedZone));
    }

    @Override
    protected void onItemSelected(String value, int position) {
        // The value shown on the wheel is turned back into a zone id, which is what listeners
        // receive.
        String zone = zoneMap.get(value);

        if (getActivity() instanceof TimeZoneListener) {
            ((TimeZoneListener) getActivity()).onTimeZoneSelected(zone);
        }
        if (getParentFragment() instanceof TimeZoneListener) {
            ((TimeZoneListener) getParentFragment()).onTimeZoneSelected(zone);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Recreation reads "tz" back from the state that onSaveInstanceState wrote; otherwise it
        // comes from the arguments.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            selectedZone = args.getString("tz");
        }
        return super.onCreateDialog(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tz", selectedZone);
    }

}
