/*
 * Row holder for the erase-all item: it casts its view to a TitleBlock, themes it with the current
 * theme and sets the given title string resource once, at creation.
 */
package com.zenbefen.android.widget.reporting.erase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.TitleBlock;

class EraseAllHolder extends RecyclerView.ViewHolder {

    EraseAllHolder(View view, int titleRes) {
        super(view);

        TitleBlock block = (TitleBlock) view;
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        block.applyTheme(theme);

        block.setTitle(titleRes);
    }

}
