/*
 * Row holder for one selectable source: the view is a CheckBoxTitleBlock, themed once with the
 * current theme and given the theme colour tagged red for its icon, while bind sets the title and
 * checked state on every rebind.
 */
package com.zenbefen.android.widget.reporting.erase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.block.CheckBoxTitleBlock;

class EraseSourceHolder extends RecyclerView.ViewHolder {

    private CheckBoxTitleBlock checkBlock;

    EraseSourceHolder(View view) {
        super(view);
        this.checkBlock = (CheckBoxTitleBlock) view;
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        this.checkBlock.applyTheme(theme);
        this.checkBlock.setIconColor(theme.getColorByTag("red"));
    }

    public void bind(String title, boolean checked) {
        checkBlock.setTitle(title);
        checkBlock.setChecked(checked);
    }

}
