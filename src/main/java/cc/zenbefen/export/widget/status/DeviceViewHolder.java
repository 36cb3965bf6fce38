/*
 * Binds one Device into a TitleSubtitleBlock row. The title falls back to a default name, the icon
 * is resolved from the device's icon name, and the subtitle and opacity depend on online or
 * offline status. A click reports the id of the most recently bound device to the ClickListener.
 */
package cc.zenbefen.export.widget.status;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.export.R;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.block.TitleSubtitleBlock;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final DateTimeFormatter formatter;

    private final TitleSubtitleBlock titleSubtitleBlock;

    private ClickListener listener;
    /**
     * Holds the bound device's id, not an adapter position; it is -1 until bindDevice runs.
     */
    private int position = -1;

    DeviceViewHolder(View itemView) {
        super(itemView);

        // The time pattern follows the system 24-hour setting, checked once when the holder is
        // created. Locale.US keeps month names and the AM/PM marker in English.
        if (DateFormat.is24HourFormat(itemView.getContext())) {
            this.formatter = DateTimeFormat.forPattern("HH:mm MMM d, yyyy").withLocale(Locale.US);
        } else {
            this.formatter = DateTimeFormat.forPattern("hh:mm a MMM d, yyyy").withLocale(Locale.US);
        }

        // The inflated row must be a TitleSubtitleBlock, or this cast throws.
        titleSubtitleBlock = (TitleSubtitleBlock) itemView;
        titleSubtitleBlock.setOnClickListener(this);
    }

    void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Before any bind, the listener receives -1.
            listener.onItemClick(position);
        }
    }

    void applyTheme(AppTheme theme) {
        titleSubtitleBlock.applyTheme(theme);
    }

    void bindDevice(Device device) {
        position = device.getId();

        String deviceName = device.getName();

        if (TextUtils.isEmpty(deviceName)) {
            titleSubtitleBlock.setTitle(R.string.default_device_name);
        } else {
            titleSubtitleBlock.setTitle(deviceName);
        }

        titleSubtitleBlock.setIcon(DeviceIcons.getIconResOrDefault(device.getIconName(), titleSubtitleBlock.getContext()));

        // An online device shows its connect time and full opacity, and an offline device shows
        // its last update time at half opacity. A time of zero or less gives a prompt without a
        // time. For any other status, the subtitle and alpha are left as they were, which may
        // belong to a previously bound device.
        if (device.getStatus() == Status.ONLINE) {
            long connectTime = device.getConnectTime();
            if (connectTime <= 0) {
                titleSubtitleBlock.setSubtitle(R.string.prompt_online);
            } else {
                // The formatter prints the long as epoch milliseconds, and the result fills the
                // format string.
                titleSubtitleBlock.setSubtitle(titleSubtitleBlock.getResources().getString(R.string.format_online, formatter.print(connectTime)));
            }
            titleSubtitleBlock.setAlpha(1f);
        } else if (device.getStatus() == Status.OFFLINE) {
            long updateTime = device.getLastUpdateTime();
            if (updateTime <= 0) {
                titleSubtitleBlock.setSubtitle(R.string.prompt_offline_never);
            } else {
                titleSubtitleBlock.setSubtitle(titleSubtitleBlock.getResources().getString(R.string.format_offline, formatter.print(updateTime)));
            }
            titleSubtitleBlock.setAlpha(0.5f);
        }
    }

    interface ClickListener {

        void onItemClick(int deviceId);

    }

}
