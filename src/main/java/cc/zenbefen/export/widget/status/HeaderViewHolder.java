/*
 * Holds the header row and themes it from the export project-menu style. The separator gets the
 * separator color with its alpha, and the title text view gets the label text style.
 */
package cc.zenbefen.export.widget.status;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.export.R;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final View separator;
    private final TextView title;

    HeaderViewHolder(View itemView) {
        super(itemView);
        // The layout must contain views with ids separator and title, and the title view must be a
        // TextView.
        this.separator = itemView.findViewById(R.id.separator);
        this.title = (TextView) itemView.findViewById(R.id.title);
    }

    void applyTheme(AppTheme theme) {
        ThemeManager.getInstance();
        final ExportStyle exportStyle = theme.export;
        final ExportStyle.ProjectMenuStyle projectMenuStyle = exportStyle.getProjectMenuStyle();

        int separatorColor = theme.parseColor(projectMenuStyle.getSeparatorColor(), projectMenuStyle.getSeparatorAlpha());
        TextStyle titleStyle = theme.getTextStyle(projectMenuStyle.getLabelTextStyle());

        separator.setBackgroundColor(separatorColor);
        ThemedTextView.applyStyle(title, theme, titleStyle);
    }

}
