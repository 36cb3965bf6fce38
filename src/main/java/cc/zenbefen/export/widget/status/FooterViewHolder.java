/*
 * Holds the footer row, whose view must be a TitleBlock. The adapter sets its click listener on
 * itemView, and applyTheme passes the theme to the block.
 */
package cc.zenbefen.export.widget.status;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.block.TitleBlock;

class FooterViewHolder extends RecyclerView.ViewHolder {

    private final TitleBlock titleBlock;

    FooterViewHolder(View itemView) {
        super(itemView);
        this.titleBlock = (TitleBlock) itemView;
    }

    void applyTheme(AppTheme theme) {
        titleBlock.applyTheme(theme);
    }

}
