/*
 * Holds one device row of the review list: an icon, a name, an action text view and a nested
 * vertical list of the device's meta fields fed by its own MetaFieldAdapter. The constructor finds
 * the views and sets up the nested list once. bindTheme then styles the row from the current
 * theme. bind fills in the data for one device. The action view sends clicks to a listener passed
 * in by the owning adapter and is tagged with the row's adapter position, so that one shared
 * listener can tell which device was tapped.
 */
package cc.zenbefen.appexport.review;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cc.zenbefen.appexport.AppPreferences.MetaTemplate;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;

/**
 * Device in list
 */
class DeviceViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible so ReviewAdapter can cancel a pending Picasso load into this view when the
     * holder is recycled.
     */
    ImageView iconView;
    private ThemedTextView nameView;
    private ThemedTextView actionView;

    private Separator separator;

    private MetaFieldAdapter metaAdapter;

    DeviceViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);

        this.iconView = (ImageView) itemView.findViewById(R.id.image);
        this.nameView = (ThemedTextView) itemView.findViewById(com.google.firebase.R.id.title);

        this.separator = (Separator) itemView.findViewById(R.id.separator);

        this.actionView = (ThemedTextView) itemView.findViewById(R.id.action);
        // The same listener instance serves every device row; it tells rows apart only by the tag
        // set in bind.
        this.actionView.setOnClickListener(clickListener);

        this.metaAdapter = new MetaFieldAdapter();

        //init recycler view for fields
        RecyclerView metaView = (RecyclerView) itemView.findViewById(R.id.metafields);
        metaView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(metaView.getContext(), LinearLayoutManager.VERTICAL, false);
        metaView.setLayoutManager(mLayoutManager);
        // The field list sits inside a scrolling row, so nested scrolling is off and the outer
        // list handles all scrolling.
        metaView.setNestedScrollingEnabled(false);
        // Adds block_padding pixels of spacing between field rows.
        metaView.addItemDecoration(new RowSpacingDecoration(metaView.getResources().getDimensionPixelSize(R.dimen.block_padding),
                false));
        metaView.setAdapter(metaAdapter);

        RecyclerView.ItemAnimator itemAnimator = metaView.getItemAnimator();
        // Rebinding the fields calls notifyDataSetChanged on an adapter with stable ids, so
        // turning off change animations lets updated rows redraw without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Reads the theme at call time. ReviewAdapter calls this only when the holder is created, so a
     * later theme change reaches only holders created after it.
     */
    void bindTheme() {
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        separator.onThemeChanged(appTheme);

        ProvisioningStyle.DeviceSetupScreenStyle controlScreenStyle = appTheme.provisioning.getDeviceSetupScreenStyle();

        nameView.applyTheme(appTheme, controlScreenStyle.getRecentDeviceNameTextStyle());
        actionView.applyTheme(appTheme, appTheme.provisioning.getAddDeviceButtonTextStyle());

        //bg
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
        bg.setCornerRadius(DimensionUtils.dpToPx(controlScreenStyle.getRecentDeviceCornersRadius(), itemView.getContext()));
        itemView.setBackground(bg);

        ShadowStyle shadowStyle = appTheme.getShadowStyle(controlScreenStyle.getRecentElementShadow());
        // Elevation is set only when the theme resolves a shadow style; otherwise the view's
        // current elevation is left as it is.
        if (shadowStyle != null) {
            ViewCompat.setElevation(itemView, shadowStyle.getElevation(itemView.getContext()));
        }

        //icon bg color
        iconView.setBackgroundColor(
                appTheme.parseColor(
                        controlScreenStyle.getRecentDeviceIconBgColor(),
                        controlScreenStyle.getRecentDeviceIconBgAlpha()
                )
        );
    }

    void bind(MetaTemplate device, String baseUrl) {
        nameView.setText(device.getName());

        //icon
        if (TextUtils.isEmpty(baseUrl)) {
            iconView.setImageResource(DeviceIcons.getDefaultIconRes());
        } else {
            Picasso.with(itemView.getContext())
                    .load(baseUrl)
                    .placeholder(DeviceIcons.getDefaultIconRes())
                    .into(iconView);
        }

        // Replaces the nested list's whole field array, which rebinds every field row.
        metaAdapter.setFields(device.getFields());
        // ReviewAdapter's click listener parses this position back and uses it as the key into its
        // device map.
        actionView.setTag(getAdapterPosition());
    }

}
