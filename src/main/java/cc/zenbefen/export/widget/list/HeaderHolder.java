/*
 * Binds a section header row: the constructor looks up a separator view and a title text view,
 * applyTheme colors the separator and styles the title from the theme's Wi-Fi scan screen style,
 * and setTitle sets the text. The adapter calls applyTheme once when the holder is created and
 * setTitle on every bind.
 */
package cc.zenbefen.export.widget.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

import cc.zenbefen.export.R;

/**
 * List header item holder
 */
class HeaderHolder extends RecyclerView.ViewHolder {

    private final View separatorView;
    private final TextView titleView;

    HeaderHolder(View itemView) {
        super(itemView);

        separatorView = itemView.findViewById(R.id.separator);
        titleView = itemView.findViewById(R.id.title);
    }

    void applyTheme(AppTheme themed) {
        ThemeManager.getInstance();

        ProvisioningStyle.WiFiScanScreenStyle provisioningStyle = themed.provisioning.getWifiScanScreenStyle();
        // The separator color and its alpha come from the style as separate values, and the
        // theme's parser combines them into one color.
        int color = themed.parseColor(provisioningStyle.getSeparatorColor(), provisioningStyle.getSeparatorAlpha());
        separatorView.setBackgroundColor(color);

        String styleName = provisioningStyle.getHeaderTextStyle();
        TextStyle textStyle = themed.getTextStyle(styleName);
        ThemedTextView.applyStyle(titleView, themed, textStyle);
    }

    void setTitle(String title) {
        titleView.setText(title);
    }
}
