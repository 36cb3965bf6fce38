/*
 * A horizontal row of equally wide buttons in which at most one segment is marked selected. Labels
 * come from strings or string resource ids through a small provider. populateItems reuses existing
 * children, trims extras and appends new SegmentButton instances. It keeps each button's index in
 * its tag and gives each a corner shape that matches its place in the row. A click reads the tag,
 * updates the selection and tells the listener. Theme changes and setColor are pushed down to
 * every child, whose selected background takes the shared fill color.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.widget.ThemeChangeListener;

public class SegmentedTextSwitch extends LinearLayout implements ThemeChangeListener {

    /**
     * Notified only after a click changes the selection; setSelectedIndex alone does not call it.
     */
    private SelectionListener selectionListener;
    /**
     * Start margin in pixels between neighboring segments, set to 2dp in init.
     */
    private int itemSpacing = 0;
    /**
     * Fill for selected segments; replaced from the theme in init and applied to each child when
     * it is created or updated.
     */
    private int color = Color.GREEN;
    /**
     * Index last passed to setSelectedIndex; it is stored even when no child has that index.
     */
    private int selectedIndex = 0;
    private String themeName;
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each segment's tag holds its index; views without an Integer tag are ignored.
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int index = (int) tag;

                setSelectedIndex(index);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(index);
                }
            }
        }
    };

    public SegmentedTextSwitch(Context context) {
        super(context);
        init(context);
    }

    public SegmentedTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SegmentedTextSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelectionListener getOnSelectionChangedListener() {
        return selectionListener;
    }

    public void setOnSelectionChangedListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        // Every child must be a SegmentButton, as the cast requires; each is restyled and then
        // given the shared fill.
        int count = getChildCount();
        ButtonStyle style = appTheme.widgetSettings.button;
        ButtonStyle.SelectableButtonStyleDetails button = style.selectableButton;
        // The shared fill resets to the theme's selectable-button background, replacing any color
        // set through setColor.
        color = appTheme.parseColor(button.getBackgroundColor());
        for (int i = 0; i < count; i++) {
            SegmentButton segmentButton = (SegmentButton) getChildAt(i);
            segmentButton.onThemeChanged(appTheme);

            segmentButton.setFillColor(color);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    //private =================================================================
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // 2dp converted to pixels, e.g. 6 px on a 3x density screen.
        itemSpacing = DimensionUtils.dipToPixelSize(2.0F, context);

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        // Runs before any children exist, so it only records the theme name and the fill color.
        onThemeChanged(appTheme);
    }

    public void setColor(@ColorInt int color) {
        // Same color: nothing to repaint.
        if (this.color == color) {
            return;
        }
        this.color = color;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            SegmentButton segmentButton = (SegmentButton) getChildAt(i);
            segmentButton.setFillColor(color);
        }
    }

    public void disableItem(int index) {
        if (index >=0 && index < getChildCount()) {
            // Disabled segments stay visible at half opacity and no longer respond to clicks;
            // indexes outside the row are ignored.
            getChildAt(index).setEnabled(false);
            getChildAt(index).setAlpha(0.5f);
        }
    }

    public void enableItem(int index) {
        if (index >=0 && index < getChildCount()) {
            getChildAt(index).setEnabled(true);
            getChildAt(index).setAlpha(1.0f);
        }
    }

    //interface ===============================================================

    public void setItemsFromResources(@NonNull final int[] items) {
        // Labels are resolved lazily, one resource lookup per index, as populateItems asks for
        // them.
        populateItems(new ItemProvider() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public String getLabel(int i) {
                return getResources().getString(items[i]);
            }
        });
    }

    public void setItems(@NonNull final String... items) {
        populateItems(new ItemProvider() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public String getLabel(int i) {
                return items[i];
            }
        });
    }

    private void populateItems(ItemProvider provider) {
        // No items clears the row; otherwise existing buttons are reused, and only the difference
        // is removed or added.
        int newCount = provider.getCount();
        if (newCount == 0) {
            removeAllViews();
            return;
        }

        // Extra children are removed from the end. With 5 children and 3 items, the view at index
        // 3 is removed twice, which leaves oldCount equal to newCount below.
        while (getChildCount() > newCount) {
            removeViewAt(newCount);
        }

        int oldCount = getChildCount();
        for (int i = 0; i < oldCount; i++) {
            SegmentButton segmentButton = (SegmentButton) getChildAt(i);
            // Labels are shown uppercased, and the tag is rewritten so clicks report the current
            // index.
            segmentButton.setText(provider.getLabel(i).toUpperCase());
            segmentButton.setFillColor(color);
            segmentButton.setTag(i);

            // the first button keeps its first-corner shape
            if (i == oldCount - 1 && i > 0) {
                // The last reused button becomes LAST if no buttons follow, or MIDDLE if new ones
                // are appended. Growing from 3 to 5 makes index 2 MIDDLE and the new index 4 LAST;
                // shrinking from 5 to 3 makes index 2 LAST.
                if (oldCount == newCount) {     //last iteration
                    segmentButton.setCornerPosition(SegmentButton.LAST);
                } else {
                    segmentButton.setCornerPosition(SegmentButton.MIDDLE);
                }
            }
        }

        if (newCount > oldCount) {
            // New buttons are styled with the theme this row last applied, or a default when that
            // name is not found.
            AppTheme appTheme = ThemeManager.getInstance().getThemeOrDefault(themeName);
            for (int i = oldCount; i < newCount; i++) {
                SegmentButton button = new SegmentButton(getContext());
                button.onThemeChanged(appTheme);
                // The fill is set after theming because theming gives the button its own fill from
                // the style.
                button.setFillColor(color);
                // Index 0 is checked first, so a single-item row gets the FIRST shape.
                if (i == 0) {
                    button.setCornerPosition(SegmentButton.FIRST);

                } else if (i == newCount - 1) {
                    button.setCornerPosition(SegmentButton.LAST);
                } else {
                    button.setCornerPosition(SegmentButton.MIDDLE);
                }
                button.setOnClickListener(itemClickListener);
                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                // Every segment after the first is spaced from its neighbor by itemSpacing at its
                // start edge.
                if (i > 0) {
                    params.setMarginStart(itemSpacing);
                }
                button.setText(provider.getLabel(i).toUpperCase());
                button.setTag(i);
                // styleItem is an overridable hook that sets the layout params before the button
                // is added.
                styleItem(button, i, params);
                addView(button, params);
            }
        }

        // The weight sum equals the child count and each child weighs 1, so three segments each
        // take a third of the width.
        updateWeightSum();
    }

    protected void updateWeightSum() {
        int count = getChildCount();
        setWeightSum(count); //make all buttons the same size
    }

    protected void styleItem(AppCompatButton button, int index, LayoutParams params) {
        // The height is fixed from resources, and weight 1 pairs with updateWeightSum to give
        // equal widths.
        params.height = getResources().getDimensionPixelSize(AppResources.DimenIds.segmented_button_height);
        params.weight = 1f;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Marks only the child at position as selected and clears the rest; an index outside the row
     * deselects all. It does not notify the listener.
     */
    public void setSelectedIndex(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            SegmentButton segmentButton = (SegmentButton) getChildAt(i);
            segmentButton.setSelected(i == position);
        }
        this.selectedIndex = position;
    }

    //inner ===========================================================================================================

    public interface SelectionListener {
        void onSelectionChanged(int newIndex);
    }

    private interface ItemProvider {
        int getCount();

        String getLabel(int index);
    }

    /**
     * One segment whose background switches between a filled selected shape and an outlined normal
     * shape, with corners rounded according to its place in the row.
     */
    final static class SegmentButton extends AppCompatButton implements ThemeChangeListener {

        /**
         * FIRST rounds the left corners, LAST the right ones, and MIDDLE none.
         */
        static final int FIRST = 0;
        static final int MIDDLE = 1;
        static final int LAST = 2;

        /**
         * Kept so that theme changes can rebuild the corner radii with a new radius.
         */
        private int cornerPosition = MIDDLE;
        private int fillColor = Color.GREEN;
        private GradientDrawable normalDrawable;
        private GradientDrawable selectedDrawable;
        /**
         * Theme corner radius in pixels; the value used for the per-corner radii.
         */
        private float cornerRadius;
        /**
         * Loaded in onThemeChanged and swapped in by setSelected, which skips a null one.
         */
        private Typeface selectedTypeface;
        private Typeface normalTypeface;
        private OnClickListener clickListener;
        private String themeName;

        public SegmentButton(Context context) {
            super(context);
            init();
        }

        @Override
        public void onThemeChanged(AppTheme appTheme) {
            if (TextUtils.equals(themeName, appTheme.getName())) {
                return;
            }
            themeName = appTheme.getName();

            Context context = getContext();
            ThemeManager manager = ThemeManager.getInstance();
            ButtonStyle style = appTheme.widgetSettings.button;
            ButtonStyle.SelectableButtonStyleDetails buttonStyle = style.selectableButton;
            TextStyle normalStyle = appTheme.getTextStyle(buttonStyle.getNormalTextStyle());
            TextStyle selectedStyle = appTheme.getTextStyle(buttonStyle.getSelectedTextStyle());

            // -1 for the unselected background means transparent; otherwise the color is parsed
            // with its alpha.
            int normalBackgroundColor = (buttonStyle.getUnselectedBackgroundColor() == -1) ?
                    Color.TRANSPARENT : appTheme.parseColor(buttonStyle.getUnselectedBackgroundColor(),
                            buttonStyle.getUnselectedBackgroundAlpha());

            int strokeWidth = buttonStyle.getStrokeWidth();
            int strokeColor = appTheme.parseColor(buttonStyle.getStrokeColor(), buttonStyle.getStrokeAlpha());

            selectedTypeface = manager.loadTypeface(context, selectedStyle.getFont(appTheme));
            normalTypeface = manager.loadTypeface(context, normalStyle.getFont(appTheme));

            int strokeWidthPx = DimensionUtils.dipToPixelSize(strokeWidth, getContext());
            cornerRadius = DimensionUtils.dipToPixels(buttonStyle.getCornerRadius(), getContext());
            fillColor = appTheme.parseColor(buttonStyle.getBackgroundColor());

            // Only the normal shape gets a stroke; the selected shape is a plain fill.
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);
            selectedDrawable.setColor(fillColor);

            normalDrawable.setShape(GradientDrawable.RECTANGLE);
            normalDrawable.setStroke(strokeWidthPx, strokeColor);
            normalDrawable.setColor(normalBackgroundColor);
            normalDrawable.setCornerRadius(cornerRadius);
            // setCornerRadius above applies one radius to all corners; reapplying the stored
            // position rebuilds the per-corner radii from the new cornerRadius.
            setCornerPosition(cornerPosition);

            ThemedTextView.applyStyle(this, appTheme, normalStyle);

            int selectedTextColor = appTheme.parseColor(selectedStyle);
            int normalTextColor = appTheme.parseColor(normalStyle);

            // The selected state comes first and the wildcard second, since the first matching
            // entry supplies the color.
            ColorStateList textColor = new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, StateSet.WILD_CARD},
                    new int[]{selectedTextColor, normalTextColor}
            );

            setTextColor(textColor);

            // setSelected is not called on a theme change, so a button that is already selected
            // gets the selected typeface here.
            if (isSelected()) {
                setTypeface(selectedTypeface);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            super.setOnClickListener(l);
            clickListener = l;
        }

        private void init() {
            // Zero padding gives the label the whole segment width.
            setPaddingRelative(0, 0, 0, 0);

            StateListDrawable stateListDrawable = new StateListDrawable();

            selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);

            normalDrawable = new GradientDrawable();
            normalDrawable.setShape(GradientDrawable.RECTANGLE);

            // Selected is added before the wildcard, following the same first-match rule as the
            // text colors.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            stateListDrawable.addState(StateSet.WILD_CARD, normalDrawable);

            setBackground(stateListDrawable);

            // Themed at once, so the drawables and typefaces are set before the first setSelected.
            AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
            onThemeChanged(appTheme);
        }

        @Override
        public void setSelected(boolean selected) {
            // The typeface swaps with the selection; a null typeface leaves the current one in
            // place.
            super.setSelected(selected);

            if (selected) {
                if (selectedTypeface != null) {
                    setTypeface(selectedTypeface);
                }

            } else {
                if (normalTypeface != null) {
                    setTypeface(normalTypeface);
                }
            }
        }

        public void setFillColor(@ColorInt int color) {
            this.fillColor = color;
            // Only the selected shape uses the fill; postInvalidate schedules a redraw and may be
            // called off the UI thread.
            selectedDrawable.setColor(color);
            postInvalidate();
        }

        public void setCornerPosition(int position) {
            this.cornerPosition = position;
            float r = cornerRadius;
            // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; with r =
            // 8, FIRST gives {8,8,0,0,0,0,8,8}. Unknown positions fall through the default to
            // MIDDLE.
            switch (cornerPosition) {
                case FIRST: {
                    normalDrawable.setCornerRadii(new float[]{
                            r, r,
                            0, 0,
                            0, 0,
                            r, r
                    });
                    selectedDrawable.setCornerRadii(new float[]{
                            r, r,
                            0, 0,
                            0, 0,
                            r, r
                    });
                    break;
                }
                default:
                case MIDDLE: {
                    normalDrawable.setCornerRadius(0);
                    selectedDrawable.setCornerRadius(0);
                    break;
                }
                case LAST: {
                    normalDrawable.setCornerRadii(new float[]{
                            0, 0,
                            r, r,
                            r, r,
                            0, 0
                    });
                    selectedDrawable.setCornerRadii(new float[]{
                            0, 0,
                            r, r,
                            r, r,
                            0, 0
                    });
                    break;
                }
            }
        }

    }

}
