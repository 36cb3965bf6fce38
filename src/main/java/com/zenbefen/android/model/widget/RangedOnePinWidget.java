/*
 * Keeps a float min/max range and a range-mapping flag on top of a one-pin widget, and keeps that
 * range in step with the hardware model the widget targets. initTargetModel seeds the range from
 * the widget type's defaults for a model. onTargetModelChanged moves the range to the new model's
 * defaults only while it still equals the old model's defaults, so a range the user edited
 * survives a model switch. isChanged reports a non-default range or enabled mapping, and
 * updateProperty accepts "min" and "max" as text.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.util.NumberParser;

public abstract class RangedOnePinWidget extends OnePinWidget {

    /**
     * Starts at 0..255 (DEFAULT_MIN/DEFAULT_MAX) until initTargetModel or copy replaces it.
     */
    private float min = DEFAULT_MIN;
    private float max = DEFAULT_MAX;
    private boolean rangeMappingOn;

    RangedOnePinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof RangedOnePinWidget) {
            RangedOnePinWidget rangedOnePinWidget = (RangedOnePinWidget) src;
            this.min = rangedOnePinWidget.min;
            this.max = rangedOnePinWidget.max;
            this.rangeMappingOn = rangedOnePinWidget.rangeMappingOn;
        }
    }

    @Override
    public void initTargetModel(HardwareModel targetModel) {
        WidgetType type = getType();
        // Overwrites both bounds without checking them, unlike onTargetModelChanged, which keeps a
        // range the user has set.
        min = type.getDefaultMinValue(targetModel);
        max = type.getDefaultMaxValue(targetModel);
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldTargetModel, HardwareModel newTargetModel) {
        boolean result = super.onTargetModelChanged(oldTargetModel, newTargetModel);

        WidgetType type = getType();
        int defaultMin = type.getDefaultMinValue(oldTargetModel);
        int defaultMax = type.getDefaultMaxValue(oldTargetModel);

        // An exact match with the old model's int defaults marks the range as untouched. For
        // example, old defaults 0..255 and new defaults 0..1023 turn a 0..255 range into 0..1023
        // and set result to true, while a range of 0..100 stays as it is.
        if (Float.compare(this.min, defaultMin) == 0 && Float.compare(this.max, defaultMax) == 0) {
            defaultMin = type.getDefaultMinValue(newTargetModel);
            defaultMax = type.getDefaultMaxValue(newTargetModel);

            // OR-ed in so a change already reported by the parent is kept when the new defaults
            // happen to match.
            result |= Float.compare(this.min, defaultMin) != 0 || Float.compare(this.max, defaultMax) != 0;
            this.min = defaultMin;
            this.max = defaultMax;
        }

        return result;
    }

    @Override
    public boolean isChanged(Project project) {
        // Range mapping alone marks the widget as changed, whatever the bounds are.
        if (rangeMappingOn) {
            return true;
        }

        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, this);

        if (hardwareModel != null) {
            WidgetType type = getType();
            int defaultMin = type.getDefaultMinValue(hardwareModel);
            int defaultMax = type.getDefaultMaxValue(hardwareModel);
            return Float.compare(min, defaultMin) != 0 || Float.compare(max, defaultMax) != 0
                    || super.isChanged(project);
        } else {
            // With no model found there are no defaults to compare against, so only the parent's
            // checks decide.
            return super.isChanged(project);
        }
    }

    @Override
    public void updateProperty(String property, String data) {
        super.updateProperty(property, data);

        if ("min".equals(property)) {
            // The current bound is passed to NumberParser as its fallback value.
            min = NumberParser.parseFloat(data, min);
        } else if ("max".equals(property)) {
            max = NumberParser.parseFloat(data, max);
        }
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public void setRangeMappingOn(boolean rangeMappingOn) {
        this.rangeMappingOn = rangeMappingOn;
    }
}
