/*
 * Abstract horizontal, non-wrapping flex row of legend entries, with one child view per graph data
 * stream; subclasses create, bind and theme the entry views. setStreams keeps a SparseArray of
 * LegendItem state, keyed by position, in step with the child views. It updates the shared prefix
 * in place, then either removes surplus entries from the tail or appends new ones. Tapping an
 * entry that supports live data toggles its visibility, dims it to half alpha, and reports the new
 * state to an optional listener. Flex grow weights come from each title's length relative to the
 * shortest title.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

public abstract class LegendView extends FlexboxLayout {

    /**
     * Keys are expected to be the contiguous positions 0 to size minus one, matching child view
     * indexes.
     */
    private final SparseArray<LegendItem> items = new SparseArray<>();

    protected BodyPalette widgetStyle;
    protected TextStyle textStyle;

    private String themeName;
    private OnLegendClickListener onLegendClickListener;

    /**
     * Relies on the integer position stored as the view's tag when the view was created; an
     * untagged view is ignored. Entries with liveSupported false cannot be toggled and notify
     * nobody.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }

            int pos = (int) tag;

            LegendItem legendItem = items.get(pos);
            if (!legendItem.liveSupported) {
                return;
            }

            legendItem.visible = !legendItem.visible;
            view.setAlpha(legendItem.visible ? 1f : 0.5f);

            if (onLegendClickListener == null) {
                return;
            }

            onLegendClickListener.onLegendClick(LegendView.this, pos, legendItem.visible);
        }
    };

    public LegendView(Context context) {
        super(context);
        initLayout();
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    protected static Drawable createIconDrawable(Context context, @DrawableRes int iconResource,
                                                 GraphDataStream graphDataStream,
                                                 int sizePx,
                                                 BodyPalette palette) {
        // Bounds are one and a half times sizePx, using integer math; for example, sizePx 15 gives
        // 3 * 15 / 2 = 22.
        int iconSize = 3 * sizePx / 2;

        int color = graphDataStream.getColor();
        Drawable icon;
        // The gradient path needs both a gradient color value and a palette to resolve it.
        // Otherwise the icon is tinted with the raw color.
        if (GraphicsUtils.isGradientColor(color) && palette != null) {
            Resources resources = context.getResources();
            // Here we color the icon with the gradient colors.
            Bitmap original = BitmapFactory.decodeResource(resources, iconResource);
            // The gradient bitmap is sizePx square, while the drawable bounds use the larger
            // iconSize.
            Bitmap bitmap = GraphicsUtils.createGradientBitmap(original, sizePx, sizePx,
                    GraphicsUtils.getGradientColors(color, palette));
            // The decoded source bitmap is recycled once the gradient bitmap has been built from
            // it.
            original.recycle();

            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
            bitmapDrawable.setBounds(0, 0, iconSize, iconSize);
            icon = bitmapDrawable;
        } else {
            //basic drawable
            Drawable drawable = ContextCompat.getDrawable(context, iconResource).mutate();
            drawable.setBounds(0, 0, iconSize, iconSize);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            icon = drawable;
        }
        return icon;
    }

    private void initLayout() {
        // Baseline alignment lines up the text of entries whose views differ in height.
        setAlignItems(AlignItems.BASELINE);

        setFlexWrap(FlexWrap.NOWRAP);
        setFlexDirection(FlexDirection.ROW);
        int padding = DimensionUtils.dpToPxInt(8, getContext());
        setPaddingRelative(padding, 0, padding, 0);

    }

    /**
     * MIDDLE centers the entries and RIGHT packs them to the end. Any other alignment packs them
     * to the start.
     */
    public void setLegendsAlignment(@NonNull com.zenbefen.android.model.enums.TextAlignment alignment) {
        switch (alignment) {
            case MIDDLE: {
                setJustifyContent(JustifyContent.CENTER);
            }
            break;
            case RIGHT: {
                setJustifyContent(JustifyContent.FLEX_END);
            }
            break;
            default: {
                setJustifyContent(JustifyContent.FLEX_START);
            }
            break;
        }
    }

    public OnLegendClickListener getOnLegendClickListener() {
        return onLegendClickListener;
    }

    public void setOnLegendClickListener(OnLegendClickListener onLegendClickListener) {
        this.onLegendClickListener = onLegendClickListener;
    }

    public void setTheme(AppTheme theme) {
        // The name is kept so setStreams can look the theme up again when it creates new entries
        // later.
        themeName = theme.getName();
        textStyle = new TextStyle(theme.getTextStyle(theme.widget.superGraph.getLegendTextStyle()));

        widgetStyle = new BodyPalette(theme);


        // Existing entries are re-themed here. Entries created afterwards get the theme in
        // createItemView instead.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            applyItemTheme(view, theme);
        }

        postInvalidate();
    }

    /**
     * Rebinds positions 0 to count minus one, which must exist both in items and in newItems.
     * liveSupported is only refreshed while connected; otherwise the last known value is kept. An
     * entry whose split pin is empty is hidden, and its layout params and alpha are not reapplied.
     */
    private void updateExistingItems(List<GraphDataStream> newItems,
                                     boolean isConnected,
                                     int count) {
        for (int i = 0; i < count; i++) {
            LegendItem legendItem = items.get(i);
            GraphDataStream item = newItems.get(i);
            legendItem.visible = item.isVisible();
            if (isConnected) {
                legendItem.liveSupported = item.isLiveSupported();
            }

            View view = getChildAt(i);
            if (view != null) {
                bindItemView(view, item, legendItem);
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.setFlexGrow(computeItemWeight(legendItem));
                if (SplitPin.isEmpty(item.getSplitPin())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setLayoutParams(layoutParams);
                    view.setAlpha(legendItem.visible && legendItem.liveSupported ? 1f : 0.5f);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shortest-title entries get 0 when some title is at least twice as long, so only longer
     * entries stretch. For example, with a minimum of 4, a 10-character title weighs 2.5, while a
     * 4-character title weighs 0 if titleLengthFactor is 2, or 1 if it is 1.
     */
    private float computeItemWeight(LegendItem legendItem) {
        if (minTitleLength == 0 || TextUtils.isEmpty(legendItem.title)) {
            return 1f;
        }

        if (legendItem.title.length() == minTitleLength) {
            if (titleLengthFactor > 1) {
                return 0;
            }

            return 1f;
        }

        return legendItem.title.length() * 1f / minTitleLength;
    }

    /**
     * Both values are recomputed by setStreams before any weight is computed for the new streams.
     */
    private int minTitleLength = 0;
    private int titleLengthFactor = 1;

    public void clear() {
        items.clear();
        removeAllViews();
    }

    public void setStreams(List<GraphDataStream> streams, boolean settingsChanged, boolean isConnected) {
        // Starts at 100, so the minimum never exceeds 100, and a null title counts as 12
        // characters. An empty title makes the minimum 0, and every weight then becomes 1.
        minTitleLength = 100;
        for (GraphDataStream item : streams) {
            String title = item.getTitle();
            if (title != null) {
                minTitleLength = Math.min(title.length(), minTitleLength);
            } else {
                minTitleLength = Math.min(12, minTitleLength);
            }
        }

        // The factor is the integer ratio for the last stream with a non-null title, not the
        // largest one. With a minimum of 4 and a last title of 10 characters, it is 10 / 4 = 2.
        titleLengthFactor = 1;
        if (minTitleLength > 0) {
            for (GraphDataStream item : streams) {
                String title = item.getTitle();
                if (title != null) {
                    titleLengthFactor = title.length() / minTitleLength;
                }
            }
        }

        Context context = getContext();
        // The SparseArray size stands for the old count, which assumes its keys run from 0 without
        // gaps.
        int oldSize = items.size();
        int newSize = streams.size();

        //remove items
        if (newSize < oldSize) {
            // While shrinking, the shared prefix is rebound first. Removing at index newSize
            // repeatedly drops whichever surplus child has shifted into that slot.
            updateExistingItems(streams, isConnected, newSize);
            for (int i = newSize; i < oldSize; i++) {
                items.remove(i);
                if (getChildCount() > newSize) {
                    removeViewAt(newSize);
                }
            }
        }  else if (newSize > oldSize) {
            updateExistingItems(streams, isConnected, oldSize);
            // Falls back to the default theme when setTheme has not been called yet.
            AppTheme theme = ThemeManager.getInstance().getThemeOrDefault(themeName);
            //create required items
            for (int i = oldSize; i < newSize; i++) {
                GraphDataStream dataStream = streams.get(i);
                LegendItem item = createItem(dataStream);
                // While disconnected, new entries keep the default liveSupported of true.
                if (isConnected) {
                    item.liveSupported = dataStream.isLiveSupported();
                }

                items.put(i, item);

                View view = createItemView(context, theme, dataStream, item, i);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                layoutParams.setFlexGrow(computeItemWeight(item));
                addView(view, layoutParams);
                if (SplitPin.isEmpty(dataStream.getSplitPin())) {
                    view.setVisibility(View.GONE);
                }
                view.setAlpha(item.visible && item.liveSupported ? 1f : 0.5f);
                // The tag is the position the click listener reads back to find the LegendItem.
                view.setTag(i);
                view.setOnClickListener(itemClickListener);
            }
            DimensionUtils.refreshLayout(this);
        } else {
            //update all items
            updateExistingItems(streams, isConnected, newSize);
        }

    }


    public View getItemView(int pos) {
        return getChildAt(pos);
    }

    /**
     * Changes state and alpha without notifying the listener. Alpha follows only the new
     * visibility, ignoring liveSupported.
     */
    public void setItemVisible(int pos, boolean visible) {
        LegendItem legendItem = items.get(pos);
        legendItem.visible = visible;
        View view = getChildAt(pos);
        view.setAlpha(visible ? 1f : 0.5f);
    }

    /**
     * Alpha follows only the enabled flag here, even if the entry is currently toggled off.
     */
    public void setItemEnabled(int pos, boolean enabled) {
        LegendItem legendItem = items.get(pos);
        legendItem.liveSupported = enabled;
        View view = getChildAt(pos);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public boolean isItemEnabled(int pos) {
        LegendItem legendItem = items.get(pos);
        return legendItem.liveSupported;
    }

    protected LegendItem createItem(GraphDataStream dataStream) {
        // The icon resource comes from the stream's graph type, so all streams of one type share
        // an icon.
        LegendItem legendItem = new LegendItem(
                dataStream.getTitle(),
                dataStream.getGraphType().getIconResId(),
                dataStream.getColor());
        legendItem.visible = dataStream.isVisible();
        return legendItem;
    }

    protected LegendItem getItem(int pos) {
        return items.get(pos);
    }

    protected abstract View createItemView(Context context,
                                           AppTheme theme,
                                           GraphDataStream dataStream,
                                           LegendItem legendItem,
                                           int pos);

    protected abstract void bindItemView(View view, GraphDataStream dataStream, LegendItem legendItem);


    protected abstract void applyItemTheme(View view, AppTheme theme);

    public interface OnLegendClickListener {
        void onLegendClick(LegendView legendView, int pos, boolean visible);
    }

    /**
     * visible is the user's on or off toggle, and liveSupported decides whether the entry can be
     * toggled. An entry is drawn at full alpha only when both are true.
     */
    static class LegendItem {
        boolean visible = true;
        boolean liveSupported = true;

        String title;
        @DrawableRes
        int iconResId;

        int color;

        LegendItem(String title, @DrawableRes int iconResId, int color) {
            this.title = title;
            this.iconResId = iconResId;
            this.color = color;
        }

    }
}
