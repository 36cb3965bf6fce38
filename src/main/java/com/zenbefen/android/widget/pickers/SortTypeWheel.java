/*
 * Wheel offering four sort types. Its formatter keeps a label list parallel to SORT_TYPES and
 * finds a type's label through the type's index in that array.
 */
package com.zenbefen.android.widget.pickers;

import android.content.Context;
import android.content.res.Resources;

import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public final class SortTypeWheel extends WheelAdapter<SortType> {

    /**
     * The order matters: it fixes the wheel order and must match the order of the formatter's
     * labels.
     */
    private static final SortType[] SORT_TYPES = {
            SortType.DEVICE_NAME_ASC,
            SortType.DEVICE_NAME_DESC,

            SortType.TEMPLATE_NAME_ASC,
            SortType.TEMPLATE_NAME_DESC
    };

    public SortTypeWheel(Context context) {
        super(new SortTypeFormatter(context));
        setItems(SORT_TYPES);
    }

    private static final class SortTypeFormatter implements Formatter<SortType> {

        // Labels in the same order as SORT_TYPES
        private final ArrayList<String> labels;

        /**
         * Label strings are resolved once, when the wheel is built.
         */
        SortTypeFormatter(Context context) {
            this.labels = new ArrayList<>();

            Resources res = context.getResources();
            labels.add(res.getString(StringRes.sort_name_asc));
            labels.add(res.getString(StringRes.sort_name_desc));
            labels.add(res.getString(StringRes.sort_type_asc));
            labels.add(res.getString(StringRes.sort_type_desc));
        }

        @Override
        public String format(SortType sortType) {
            // For example, TEMPLATE_NAME_ASC is at index 2 and gets the sort_type_asc label. A
            // type outside SORT_TYPES gives index -1, and get throws.
            return labels.get(ArrayUtils.indexOf(SORT_TYPES, sortType));
        }
    }
}
