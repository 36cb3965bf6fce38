/*
 * Shows one meta field as a name label and a value text. Both views are themed once with the
 * recent-meta styles when the holder is created, and bind sets their text each time.
 */
package cc.zenbefen.appexport.review;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.text.LabelTextView;
import com.google.firebase.R;

/**
 * Meta Field
 */
class MetaFieldViewHolder extends RecyclerView.ViewHolder {

    private LabelTextView nameView;
    private ThemedTextView valueView;

    MetaFieldViewHolder(View itemView) {
        super(itemView);

        this.nameView = (LabelTextView) itemView.findViewById(R.id.title);
        this.valueView = (ThemedTextView) itemView.findViewById(cc.zenbefen.appexport.mybrewbot2.R.id.value);
        // With no movement method and clicks, long clicks and link clicks turned off, the value is
        // display-only text that does not act on taps.
        valueView.setMovementMethod(null);
        valueView.setLongClickable(false);
        valueView.setClickable(false);
        valueView.setLinksClickable(false);
    }

    void bindTheme() {
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        ProvisioningStyle.DeviceSetupScreenStyle controlScreenStyle = appTheme.provisioning.getDeviceSetupScreenStyle();

        nameView.applyTheme(appTheme, controlScreenStyle.getRecentMetaNameTextStyle());
        valueView.applyTheme(appTheme, controlScreenStyle.getRecentMetaValueTextStyle());
    }

    void bind(MetaField field) {
        nameView.setText(field.getName());
        valueView.setText(field.getAsText(false));
    }
}
