/*
 * Renders each graph legend entry as one single-line themed text view, with the stream's type icon
 * drawn at its start edge. The base LegendView drives three steps: createItemView builds the view
 * for an item, applyItemTheme restyles it when the theme changes, and bindItemView refreshes it
 * from a data stream. bindItemView changes the icon or the text only when they differ from what
 * the LegendItem last recorded.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class LegendsLayout extends LegendView {

    public LegendsLayout(Context context) {
        super(context);
    }

    public LegendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegendsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(Context context, AppTheme appTheme,
                                  GraphDataStream graphDataStream, LegendItem item,
                                  int position) {
        ThemedTextView itemView = new ThemedTextView(context);
        itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        itemView.setMaxLines(1);
        itemView.setEllipsize(TextUtils.TruncateAt.END);
        itemView.setSingleLine();
        itemView.setTextScaleOptions(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        itemView.applyTheme(appTheme, textStyle);

        int padding = DimensionUtils.dpToPx(4, context);
        itemView.setPaddingRelative(padding, 0, padding, 0);

        // The icon size follows the text size. A missing style falls back to 14, the value is
        // scaled, and anything below 12 is raised to 12 before the dp-to-px conversion. For
        // example, a scaled size of 10 yields a 12dp icon.
        int textSize = textStyle == null ? 14 : textStyle.getSize();
        textSize = TextStyle.getScaledSize(context, textSize);
        textSize = Math.max(textSize, 12);
        Drawable icon = createIconDrawable(context, item.iconResId, graphDataStream,
                DimensionUtils.dpToPx(textSize, context), widgetStyle);
        itemView.setCompoundDrawablesRelative(icon, null, null, null);
        itemView.setText(item.title);
        return itemView;
    }

    @Override
    protected void applyItemTheme(View view, AppTheme appTheme) {
        ThemedTextView tv = (ThemedTextView) view;
        tv.applyTheme(appTheme, textStyle);
    }

    /**
     * Compares the stream with the values cached in the LegendItem, so an unchanged legend costs
     * no new drawable and no text relayout. The replacement icon is sized from getTextSize, which
     * is already in pixels, so no dp conversion is applied here.
     */
    @Override
    protected void bindItemView(View view, GraphDataStream graphDataStream, LegendItem item) {
        TextView tv = (TextView) view;
        int iconResId = graphDataStream.getGraphType().getIconResId();
        if (item.iconResId != iconResId || item.color != graphDataStream.getColor()) {
            Drawable icon = createIconDrawable(view.getContext(), iconResId, graphDataStream, (int) tv.getTextSize(), widgetStyle);
            tv.setCompoundDrawablesRelative(icon, null, null, null);
            item.iconResId = iconResId;
        }

        String title = graphDataStream.getTitle();
        if (!TextUtils.equals(item.title, title)) {
            tv.setText(title);
            item.title = title;
        }
    }

}
