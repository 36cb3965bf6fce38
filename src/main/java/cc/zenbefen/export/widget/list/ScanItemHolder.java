/*
 * Shows one scanned network as a row: bind fills the title and picks an icon, and dims rows that
 * are not supported. The icon is either a fixed icon tinted with the theme color or a layered
 * signal-strength drawable. applyTheme stores icon color and alpha values that later bind calls
 * read, so it has to run before binding for the theme to show; until then the row uses white at
 * full opacity. Clicks go to a ClickListener with the SSID, support flag and security flag
 * recorded by the last bind.
 */
package cc.zenbefen.export.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.block.TitleBlock;

import cc.zenbefen.export.R;

/**
 * The holder for the list item in the Wi-Fi widget when applied theme
 */
final class ScanItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TitleBlock titleBlock;

    /**
     * Icon resource for supported rows; View.NO_ID makes bind draw the signal drawable instead.
     */
    private int iconRes;
    private int iconColor = Color.WHITE;
    private float iconAlpha = 1f;
    private float unsupportedAlpha = 1f;

    private boolean highlighted;
    private String ssid;
    private boolean secure;
    private ClickListener clickListener;

    ScanItemHolder(View itemView, @DrawableRes int iconRes) {
        super(itemView);
        titleBlock = (TitleBlock) itemView;
        this.iconRes = iconRes;

        itemView.setOnClickListener(this);
    }

    @DrawableRes
    private static int signalIconRes(int signalLevel) {
        // signalLevel comes from a 0 to 9 scale: 8 to 9 gives full, 6 to 7 three bars, 4 to 5 two,
        // 1 to 3 one, and 0 the no-signal icon.
        if (signalLevel >= 8) {
            return R.drawable.icn_wifi_full;
        } else if (signalLevel >= 6) {
            return R.drawable.icn_wifi_three;
        } else if (signalLevel >= 4) {
            return R.drawable.icn_wifi_two;
        } else if (signalLevel >= 1) {
            return R.drawable.icn_wifi_one;
        } else {
            return R.drawable.icn_no_wifi;
        }
    }

    private static Drawable createSignalDrawable(Context context,
                                                 int signalLevel,
                                                 int color,
                                                 float iconAlpha,
                                                 float levelAlpha) {
        // background: full signal icon, faded by the icon alpha
        Drawable drawable1 = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.icn_wifi_full).mutate());
        // The full icon is drawn first and shows the missing bars faintly, with alpha iconAlpha
        // times levelAlpha: 0.3 × 1 × 255 gives 76. mutate() gives each drawable its own state, so
        // the tint does not change other uses of the same resource.
        DrawableCompat.setTint(drawable1, ColorUtils.setAlphaComponent(color,
                (int) (iconAlpha * levelAlpha * 255f)));

        // foreground: icon for the actual signal level
        Drawable drawable2 = DrawableCompat.wrap(ContextCompat.getDrawable(context, signalIconRes(signalLevel)).mutate());
        // At full levelAlpha the color keeps its own alpha; otherwise the alpha is replaced, so
        // 0.5 gives 127 and the level bars fade with the row.
        if (Float.compare(levelAlpha, 1f) != 0) {
            DrawableCompat.setTint(drawable2, ColorUtils.setAlphaComponent(color, (int) (255 * levelAlpha)));
        } else {
            DrawableCompat.setTint(drawable2, color);
        }

        return new LayerDrawable(new Drawable[]{drawable1, drawable2});
    }

    void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Nothing is reported before the first bind, since ssid is still null.
        if (clickListener != null && ssid != null) {
            clickListener.onItemClick(ssid, highlighted, secure);
        }
    }

    void applyTheme(AppTheme appTheme) {
        ProvisioningStyle.WiFiScanScreenStyle provisioningStyle = appTheme.provisioning
                .getWifiScanScreenStyle();
        iconColor = appTheme.parseColor(provisioningStyle.getDeviceIconColor());
        iconAlpha = provisioningStyle.getDeviceIconAlpha();
        unsupportedAlpha = appTheme.provisioning.getWifiScanScreenStyle().getNotSupportDeviceAlpha();
    }

    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    void bind(WifiNetwork wifiNetwork, boolean isSupported) {
        ssid = wifiNetwork.ssid;
        highlighted = isSupported;
        secure = wifiNetwork.isSecure();

        titleBlock.setTitle(ssid);
        if (isSupported) {
            // TitleBlock tints a fixed icon; the signal drawable carries its own tints, so tinting
            // is turned off before it is set.
            if (iconRes != View.NO_ID) {
                titleBlock.setIcon(iconRes);
                titleBlock.setIconColor(iconColor);
                titleBlock.setTitleAlpha(1);
            } else {
                titleBlock.disableIconTint();
                titleBlock.setIcon(createSignalDrawable(titleBlock.getContext(),
                        wifiNetwork.signalLevel, iconColor, iconAlpha, 1.0f));
                titleBlock.setTitleAlpha(1);
            }
        } else {
            // Unsupported rows always show signal strength, with the title and both icon layers
            // faded by unsupportedAlpha.
            titleBlock.setTitleAlpha(unsupportedAlpha);
            titleBlock.disableIconTint();
            titleBlock.setIcon(createSignalDrawable(titleBlock.getContext(),
                    wifiNetwork.signalLevel, iconColor, iconAlpha, unsupportedAlpha));
        }
    }

    interface ClickListener {

        void onItemClick(String ssid, boolean isSupported, boolean secured);
    }

}
