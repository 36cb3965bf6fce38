/*
 * Holds one device row whose whole item view is a CheckBoxTitleBlock, themed once with the current
 * theme when created; bind sets only the device name as title and the checked state.
 */
package com.zenbefen.android.widget.reports.devices;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class CheckBoxViewHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock checkBox;

    CheckBoxViewHolder(View view) {
        super(view);
        this.checkBox = (CheckBoxTitleBlock) view;
        checkBox.applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    void bind(String deviceName, boolean isChecked) {
        checkBox.setTitle(deviceName);
        checkBox.setChecked(isChecked);
    }

}
