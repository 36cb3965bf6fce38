/*
 * Row holder for one device: the view itself is a TitleArrowBlock, themed once when created, and
 * bind sets its title text and its icon by name on each rebind.
 */
package com.zenbefen.android.widget.reporting.erase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.TitleArrowBlock;

class EraseDeviceHolder extends RecyclerView.ViewHolder {

    private TitleArrowBlock block;

    EraseDeviceHolder(View view) {
        super(view);
        this.block = (TitleArrowBlock) view;
        this.block.applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    public void bind(String title, String iconName) {
        block.setTitle(title);
        block.setIcon(iconName);
    }

}
