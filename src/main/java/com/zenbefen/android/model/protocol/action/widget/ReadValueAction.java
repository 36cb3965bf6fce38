/*
 * Builds hardware read requests for one widget pin and recycles the instances through a static
 * pool. Each obtain method takes a pooled instance and overwrites it, or builds a new one when the
 * pool is empty. release hands the instance back. The nested FrequencyReadValueHelper keeps, per
 * project, a read template for each readable pin of active frequency widgets on devices of the
 * chosen connection types. Its get method turns the templates that are due into pooled actions.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;

import java.util.AbstractQueue;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Requests a read of a widget pin value from hardware.
 * Instances are pooled and reused through {@link ReadValueAction#obtain} and {@link #release()}.
 */
public final class ReadValueAction extends DeviceServerAction {

    public static final Parcelable.Creator<ReadValueAction> CREATOR = new Parcelable.Creator<ReadValueAction>() {
        @Override
        public ReadValueAction createFromParcel(Parcel in) {
            return new ReadValueAction(in);
        }

        @Override
        public ReadValueAction[] newArray(int size) {
            return new ReadValueAction[size];
        }
    };

    /**
     * The pool is a ConcurrentLinkedQueue, so obtain and release can run on different threads
     * without a lock. It is unbounded: each release adds one entry and each obtain removes at most
     * one.
     */
    private static final AbstractQueue<ReadValueAction> queue = new ConcurrentLinkedQueue<>();

    /**
     * Not final, because obtain overwrites pooled instances in place.
     */
    private int pinIndex;
    private PinType pinType;

    /**
     * Should be used only through static {@link ReadValueAction#obtain} method.
     *
     * @param projectId id of current project.
     * @param deviceId   id of device.
     * @param pinIndex  hardware pin for read.
     * @param pinType   type of hardware pin for read.
     */
    private ReadValueAction(int projectId, int deviceId, int pinIndex, PinType pinType, String body) {
        // Note the argument order: action first, then project id, then device id.
        super(Action.HARDWARE, projectId, deviceId);

        this.pinIndex = pinIndex;
        this.pinType = pinType;

        setBody(body);
    }

    /**
     * Variant used by the frequency helper. It takes a prebuilt body, so cached strings are reused
     * on every tick instead of being rebuilt.
     */
    private static ReadValueAction obtain(int projectId, int deviceId, int pinIndex, PinType pinType, String body) {
        ReadValueAction readValueAction = queue.poll();
        // poll returns null when the pool is empty, and only then is a new instance allocated.
        if (readValueAction == null) {
            readValueAction = new ReadValueAction(projectId, deviceId, pinIndex, pinType, body);
        } else {
            // The project id, device id, body and both pin fields are overwritten so nothing from
            // the previous use leaks through. Any new per-request field must also be reset in all
            // three obtain methods.
            readValueAction.setProjectId(projectId);
            readValueAction.setDeviceId(deviceId);
            readValueAction.setBody(body);
            readValueAction.pinIndex = pinIndex;
            readValueAction.pinType = pinType;
        }
        return readValueAction;
    }

    /**
     * Keeps per-project read requests of active frequency widgets and emits them when their interval elapses.
     */
    public static class FrequencyReadValueHelper {
        /**
         * Returns true only when frequency is positive and strictly more than frequency
         * milliseconds have passed since lastTs, and it then moves lastTs to now. For example,
         * with frequency 1000 and lastTs 5000, a check at 6000 gives false and one at 6001 gives
         * true and sets lastTs to 6001. A frequency of zero or less never ticks.
         */
        private static boolean isTicked(ReadValueCache readValueCache) {
            long curTs = System.currentTimeMillis();
            if ((readValueCache.frequency > 0) && (curTs > readValueCache.lastTs + readValueCache.frequency)) {
                readValueCache.lastTs = curTs;
                return true;
            }
            return false;
        }

        /**
         * Keyed by project id. Each offer replaces the whole array for that project, which resets
         * every lastTs to 0, so the first get afterwards fires every entry that has a positive
         * frequency.
         */
        private final SparseArray<ReadValueCache[]> cache = new SparseArray<>();

        /**
         * Returns null rather than an empty array when the project has no entry or nothing is due,
         * so callers must check for null. The method is synchronized because isTicked changes
         * lastTs.
         */
        public synchronized ReadValueAction[] get(int projectId) {
            ReadValueAction[] actions = null;

            ReadValueCache[] readValueCaches = cache.get(projectId);
            if (readValueCaches != null && readValueCaches.length > 0) {
                for (ReadValueCache readValueCache : readValueCaches) {
                    if (!isTicked(readValueCache)) {
                        continue;
                    }
                    ReadValueAction readValueAction = ReadValueAction
                            .obtain(readValueCache.projectId,
                                    readValueCache.targetId,
                                    readValueCache.pinIndex,
                                    readValueCache.pinType,
                                    readValueCache.body);
                    if (actions == null) {
                        actions = new ReadValueAction[]{readValueAction};
                    } else {
                        // ArrayUtils.add copies the array into a new one that is one element
                        // longer each time.
                        actions = ArrayUtils.add(actions, readValueAction);
                    }
                }
            }

            return actions;
        }

        /**
         * Rebuilds the project's templates from its current widgets. Only frequency widgets that
         * are active and are also one-pin or multi-pin widgets count. With no connection types
         * given, ArrayUtils.contains never matches and an empty array is stored.
         */
        public synchronized void offer(Project project, ConnectionType... connectionTypes) {
            ReadValueCache[] readValueCaches = new ReadValueCache[0];
            List<Widget> widgets = project.getAllWidgets();
            int projectId = project.getId();
            for (Widget widget : widgets) {
                if (!(widget instanceof FrequencyWidget)) {
                    continue;
                }
                if (!widget.isActive()) {
                    continue;
                }
                if (widget instanceof OnePinWidget) {
                    OnePinWidget onePinWidget = (OnePinWidget) widget;
                    int deviceId = onePinWidget.getTargetId();
                    // Negative target ids are skipped before the device is looked up.
                    if (deviceId >= 0) {
                        ConnectionType mcuType = project.getDevice(deviceId).getConnectionType();
                        if (ArrayUtils.contains(connectionTypes, mcuType)) {
                            readValueCaches = ArrayUtils.add(readValueCaches,
                                    new ReadValueCache(onePinWidget, projectId, ((FrequencyWidget) widget).getFrequency()));
                        }
                    }
                } else if (widget instanceof MultiPinWidget) {
                    MultiPinWidget multiPinWidget = (MultiPinWidget) widget;
                    int target = multiPinWidget.getTargetId();
                    // A multi-pin widget produces reads here only when it is split; an unsplit one
                    // adds nothing.
                    if (target >= 0 && multiPinWidget.isSplit()) {
                        ConnectionType mcuType = project.getDevice(target).getConnectionType();
                        if (ArrayUtils.contains(connectionTypes, mcuType)) {
                            int pinsCount = multiPinWidget.getPinsCount();
                            for (int i = 0; i < pinsCount; i++) {
                                // One template is made per non-empty pin position. For example, a
                                // split widget with 3 pins whose pin 1 is empty yields templates
                                // for positions 0 and 2.
                                if (multiPinWidget.isPinNotEmpty(i)) {
                                    readValueCaches = ArrayUtils.add(readValueCaches,
                                            new ReadValueCache(multiPinWidget, i, projectId, ((FrequencyWidget) widget).getFrequency()));
                                }
                            }
                        }
                    }
                }
            }
            // Stored even when empty, so get returns null for this project until offer runs again
            // or remove clears the entry.
            cache.put(projectId, readValueCaches);
        }

        public synchronized void remove(Project project) {
            // After this, get returns null for the project.
            cache.remove(project.getId());
        }

        /**
         * A snapshot of one pin read. The ids, pin data and prebuilt body are fixed at offer time,
         * so later widget edits are not seen until offer runs again.
         */
        private static final class ReadValueCache {

            /**
             * The only mutable field. It starts at 0 and is changed only by isTicked.
             */
            private long lastTs;

            private final int projectId;
            private final int pinIndex;
            private final int targetId;
            private final PinType pinType;
            private final String body;
            private final int frequency;

            ReadValueCache(OnePinWidget onePinWidget, int projectId, int frequency) {
                this.projectId = projectId;
                this.targetId = onePinWidget.getTargetId();
                this.pinIndex = onePinWidget.getPinIndex();
                this.body = getBody(onePinWidget, projectId);
                this.pinType = onePinWidget.getPinType();
                this.frequency = frequency;
            }

            ReadValueCache(MultiPinWidget multiPinWidget, int index, int projectId, int frequency) {
                this.projectId = projectId;
                this.targetId = multiPinWidget.getTargetId();
                this.pinIndex = multiPinWidget.getPinIndex(index);
                this.pinType = multiPinWidget.getPinType(index);
                this.body = getBody(multiPinWidget, index, projectId);
                this.frequency = frequency;
            }
        }
    }

    /**
     * @param onePinWidget widget to ask.
     */
    public static ReadValueAction obtain(OnePinWidget onePinWidget, int projectId) {
        ReadValueAction readValueAction = queue.poll();
        if (readValueAction == null) {
            readValueAction = new ReadValueAction(onePinWidget, projectId);
        } else {
            readValueAction.setProjectId(projectId);
            readValueAction.setDeviceId(onePinWidget.getTargetId());
            readValueAction.setBody(getBody(onePinWidget, projectId));
            readValueAction.pinIndex = onePinWidget.getPinIndex();
            readValueAction.pinType = onePinWidget.getPinType();
        }
        return readValueAction;
    }

    /**
     * @param multiPinWidget widget to ask.
     * @param index          - index of pin
     */
    public static ReadValueAction obtain(MultiPinWidget multiPinWidget, int index, int projectId) {
        ReadValueAction readValueAction = queue.poll();
        if (readValueAction == null) {
            readValueAction = new ReadValueAction(multiPinWidget, index, projectId);
        } else {
            readValueAction.setProjectId(projectId);
            readValueAction.setDeviceId(multiPinWidget.getTargetId());
            readValueAction.setBody(getBody(multiPinWidget, index, projectId));
            readValueAction.pinIndex = multiPinWidget.getPinIndex(index);
            readValueAction.pinType = multiPinWidget.getPinType(index);
        }
        return readValueAction;
    }

    private static String getBody(OnePinWidget onePinWidget, int projectId) {
        return ActionBodyBuilder
                .obtain()
                .projectId(projectId)
                .widget(onePinWidget)
                .read()
                .build();
    }

    /**
     * Unlike the one-pin body, this body also sets the device id from the widget's target id
     * before adding the indexed pin.
     */
    private static String getBody(MultiPinWidget multiPinWidget, int index, int projectId) {
        return ActionBodyBuilder
                .obtain()
                .projectId(projectId)
                .deviceId(multiPinWidget.getTargetId())
                .widget(multiPinWidget, index)
                .read()
                .build();

    }

    /**
     * Reached only when the pool is empty; it must set the same fields that the matching obtain
     * method overwrites.
     */
    private ReadValueAction(OnePinWidget onePinWidget, int projectId) {
        super(Action.HARDWARE, projectId, onePinWidget.getTargetId());
        setBody(getBody(onePinWidget, projectId));

        this.pinIndex = onePinWidget.getPinIndex();
        this.pinType = onePinWidget.getPinType();
    }

    private ReadValueAction(MultiPinWidget multiPinWidget, int index, int projectId) {
        super(Action.HARDWARE, projectId, multiPinWidget.getTargetId());
        setBody(getBody(multiPinWidget, index, projectId));

        this.pinIndex = multiPinWidget.getPinIndex(index);
        this.pinType = multiPinWidget.getPinType(index);
    }

    @Override
    public void release() {
        super.release();
        queue.offer(this);
    }

    private ReadValueAction(Parcel in) {
        super(in);
        this.pinIndex = in.readInt();
        int tmpPinType = in.readInt();
        // -1 marks a null pin type and any other value is an ordinal, so the order of PinType
        // constants must match between the writer and the reader.
        this.pinType = tmpPinType == -1 ? null : PinType.values()[tmpPinType];
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order, pin index then pin type, must match the Parcel constructor.
        dest.writeInt(pinIndex);
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
