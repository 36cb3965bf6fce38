/*
 * Row holder for an arrow row; it finds the TitleArrowBlock with the block id inside its view and
 * applies the current theme once.
 */
package com.zenbefen.android.widget.reporting.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.TitleArrowBlock;

class ReportArrowHolder extends RecyclerView.ViewHolder {

    ReportArrowHolder(View view) {
        super(view);
        view.<TitleArrowBlock>findViewById(AppResources.IdRes.block).applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

}
