/*
 * Shows a date header row; the whole item view is the text view, themed once with the
 * recent-header text style and given its title on each bind.
 */
package cc.zenbefen.appexport.review;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Date header
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    private ThemedTextView titleView;

    HeaderViewHolder(View itemView) {
        super(itemView);
        // The cast requires the root view of the inflated header layout to be a ThemedTextView
        // itself.
        this.titleView = (ThemedTextView) itemView;
    }

    void bindTheme() {
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        titleView.applyTheme(appTheme, appTheme.provisioning.getDeviceSetupScreenStyle().getRecentHeaderTextStyle());
    }

    void setTitle(String title) {
        titleView.setText(title);
    }

}
