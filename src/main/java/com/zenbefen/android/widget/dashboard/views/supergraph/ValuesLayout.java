/*
 * Shows each graph stream as a two-line block: the stream name with its type icon, and below it a
 * live value text that carries its own color. It plugs into the LegendView lifecycle like the
 * legend row and finds the two lines again through their view ids. setValue stores a value in the
 * item's ValueItem and pushes it to the view. A value is displayed only while the item is visible
 * and supports live values; otherwise the value line is blank, but the stored value is kept for
 * the next bind.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ValuesLayout extends LegendView {

    /**
     * Style of the value line, separate from the inherited title style; it is set in setTheme.
     */
    private TextStyle valueTextStyle;

    public ValuesLayout(Context context) {
        super(context);
    }

    public ValuesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValuesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTheme(AppTheme appTheme) {
        super.setTheme(appTheme);

        // The bar background combines the configured color with its own alpha value.
        SuperGraphStyle style = appTheme.widget.superGraph;
        this.valueTextStyle = new TextStyle(appTheme.getTextStyle(style.getValueTextStyle()));
        setBackgroundColor(appTheme.parseColor(
                style.getValueBarBackgroundColor(),
                style.getValueBarBackgroundAlpha()));
    }

    @Override
    protected View createItemView(Context context, AppTheme appTheme,
                                  GraphDataStream graphDataStream, LegendItem item,
                                  int position) {
        // applyItemTheme, bindItemView and setValue use the ids given to the two children here to
        // find them again.
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = createTitleView(context, appTheme, graphDataStream, item);
        titleView.setId(AppResources.IdRes.title);
        view.addView(titleView);

        TextView valueView = createValueView(context, appTheme, item);
        valueView.setId(AppResources.IdRes.value);
        view.addView(valueView);

        int padding = DimensionUtils.dpToPx(4, context);
        view.setPaddingRelative(padding, 0, padding, 0);

        return view;
    }

    private TextView createTitleView(Context context, AppTheme appTheme,
                                     GraphDataStream graphDataStream, LegendItem item) {
        ThemedTextView titleView = new ThemedTextView(context);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextScaleOptions(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        titleView.applyTheme(appTheme, textStyle);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Uses the same icon sizing as the legend row but without a minimum: a missing style means
        // 14, which is then scaled and converted to pixels.
        int textSize = textStyle == null ? 14 : textStyle.getSize();
        textSize = TextStyle.getScaledSize(context, textSize);
        Drawable icon = createIconDrawable(context, item.iconResId, graphDataStream,
                DimensionUtils.dpToPx(textSize, context), widgetStyle);
        titleView.setCompoundDrawablesRelative(icon, null, null, null);

        titleView.setText(item.title);

        return titleView;
    }

    /**
     * The value line starts empty; its text and color arrive through bindItemView or setValue.
     */
    private TextView createValueView(Context context, AppTheme appTheme,
                                     LegendItem item) {
        ThemedTextView valueView = new ThemedTextView(context);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        valueView.setMaxLines(1);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setSingleLine();
        valueView.setTextScaleOptions(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        valueView.applyTheme(appTheme, valueTextStyle);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return valueView;
    }

    @Override
    protected void applyItemTheme(View view, AppTheme appTheme) {
        ThemedTextView titleTv = (ThemedTextView) view.findViewById(AppResources.IdRes.title);
        titleTv.applyTheme(appTheme, textStyle);

        ThemedTextView valueTv = (ThemedTextView) view.findViewById(AppResources.IdRes.value);
        valueTv.applyTheme(appTheme, valueTextStyle);
    }

    /**
     * The title and icon refresh the same way as in the legend row, by comparison with the item's
     * cached values. The value line is then rewritten from the stored ValueItem, or cleared when
     * the item is hidden or not live.
     */
    @Override
    protected void bindItemView(View view, GraphDataStream graphDataStream, LegendItem item) {
        TextView titleView = (TextView) view.findViewById(AppResources.IdRes.title);
        int iconResId = graphDataStream.getGraphType().getIconResId();
        if (item.iconResId != iconResId || item.color != graphDataStream.getColor()) {
            Drawable icon = createIconDrawable(view.getContext(), iconResId, graphDataStream, (int) titleView.getTextSize(), widgetStyle);
            titleView.setCompoundDrawablesRelative(icon, null, null, null);
            item.iconResId = iconResId;
        }

        String title = graphDataStream.getTitle();
        if (!TextUtils.equals(item.title, title)) {
            titleView.setText(title);
            item.title = title;
        }

        TextView tv = (TextView) view.findViewById(AppResources.IdRes.value);
        if (item.visible && item.liveSupported) {
            if (item instanceof ValueItem) {
                ValueItem value = (ValueItem) item;
                tv.setText(value.value);
                tv.setTextColor(value.valueColor);
            }
        } else {
            tv.setText(null);
        }
    }

    /**
     * Ignores any index whose item is not a ValueItem, which includes a null item. The value is
     * stored even when it is hidden so that a later bind can show it, and postInvalidate then
     * requests a redraw.
     */
    public void setValue(int pinIndex, String value, int valueColor) {
        LegendItem item = getItem(pinIndex);
        if (!(item instanceof ValueItem)) {
            return;
        }

        ValueItem vItem = (ValueItem) item;
        vItem.value = value;
        vItem.valueColor = valueColor;

        View view = getItemView(pinIndex);
        TextView tv = (TextView) view.findViewById(AppResources.IdRes.value);
        if (vItem.visible && vItem.liveSupported) {
            tv.setText(value);
            tv.setTextColor(valueColor);
        } else {
            tv.setText(null);
        }

        tv.postInvalidate();
    }

    @Override
    protected LegendItem createItem(GraphDataStream stream) {
        return new ValueItem(stream.getTitle(), stream.getGraphType().getIconResId(), stream.getColor());
    }

    /**
     * A LegendItem that also holds the latest value text and its color.
     */
    private static final class ValueItem extends LegendItem {

        String value;
        int valueColor;

        ValueItem(String title, int iconResId, int color) {
            super(title, iconResId, color);
        }

    }

}
