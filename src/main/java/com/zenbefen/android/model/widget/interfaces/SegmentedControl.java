/*
 * Models a pin-bound segmented control whose segments are named by a label array that defaults to
 * "Option 1" and "Option 2". The constructor and isChanged both build these default names from
 * FORMAT_OPTION_DEFAULT, so a change to the format affects both. updateProperty replaces the
 * labels from a hardware message and always keeps at least two.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.Arrays;
import java.util.Locale;

public class SegmentedControl extends ColorOnePinWidget {

    public static final String FORMAT_OPTION_DEFAULT = "Option %d";

    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 5;

    private String[] labels;

    public SegmentedControl() {
        super(WidgetType.SEGMENTED_CONTROL);
        setWidth(8);
        setHeight(1);

        this.labels = new String[MIN_COUNT];
        for (int i = 0; i < MIN_COUNT; i++) {
            // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale, giving
            // e.g. "Option 1".
            labels[i] = String.format(Locale.ENGLISH, FORMAT_OPTION_DEFAULT, (i + 1));
        }
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);

        if (fromWidget instanceof SegmentedControl) {
            SegmentedControl sc = (SegmentedControl) fromWidget;
            this.labels = Arrays.copyOf(sc.labels, sc.labels.length);
        }
    }

    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public boolean isChanged(Project project) {
        // More than two labels always counts as a change; otherwise each label is compared with
        // its default name.
        if (this.labels.length > MIN_COUNT) {
            return true;
        }

        for (int i=0; i<MIN_COUNT; i++) {
            if (!TextUtils.equals(labels[i], String.format(Locale.ENGLISH, FORMAT_OPTION_DEFAULT, (i+1)))) {
                return true;
            }
        }

        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("labels".equals(property)) {
            String[] labels = HardwareMessage.split(value);
            // Short messages are padded with empty strings, e.g. a single part "A" gives {"A",
            // ""}; isChanged reports the result as changed, since "" differs from the default
            // names.
            if (labels.length < 2) {
                this.labels = new String[]{"", ""};
                System.arraycopy(labels, 0, this.labels, 0, labels.length);
            } else {
                this.labels = labels;
            }
        }
    }

}
