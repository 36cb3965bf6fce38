/*
 * Lays out dashboard widget children on a columns-by-rows grid and fits shared text sizes to the
 * cell height. applyTheme loads one Paint per font key. onMeasure derives the cell size from the
 * measure spec and, when the spec grows, refits each font's size by stepping Paint text sizes
 * until the font spacing matches the text area height. The fitted sizes and content height are
 * then pushed into nested ThemedTextChild and ContentHeightAware views. onLayout recomputes the
 * step sizes and places each child by the row, column and spans in its GridLayoutParams,
 * stretching PaddingAwareChild views that are not column-sized across the full width.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;

import java.util.HashMap;

public final class WidgetGridLayout extends ViewGroup {

    /**
     * These three arrays run in parallel, indexed by fontIndex. applyTheme fills them in the order
     * of fontKeys, so that order must stay primary, regular, phenomena to match the indices 0, 1,
     * 2.
     */
    private final String[] fonts = new String[3];
    private final float[] textSizes = new float[3];
    private final Paint[] paints = new Paint[3];

    private static final String[] fontKeys = new String[] {"primary", "regular", "phenomena"};

    /**
     * Maps a theme font name to its array slot; null and any unrecognised name fall back to slot
     * 0.
     */
    private static int fontIndex(String font) {
        if (font == null) {
            return 0;
        }
        switch (font) {
            case "phenomena":
                return 2;
            case "regular":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The widget padding counted twice, top and bottom, and subtracted from the cell height by
     * getTextAreaSize.
     */
    private int widgetPaddingDouble;
    /**
     * Line spacing of the theme's widget name label, subtracted in getTextAreaSize as the title
     * height.
     */
    private int fontSpacing;
    private int titleBottomMargin;

    //cache
    private int lastMeasuredWidth = 0;
    /**
     * These hold the largest spec width and height seen so far. Text is refit only when a new spec
     * exceeds one of them, so a shrinking spec never triggers a refit.
     */
    private int lastMeasuredHeight = 0;

    private int columns = 1;
    private int rows = 1;
    private int visibleRowsCount = 1;

    /**
     * Set by onLayout and 0 until the first layout pass; applyTheme uses a positive value to tell
     * that layout has happened.
     */
    private int heightStep = 0;
    private int widthStep;
    private int extraPaddingVertical = 0;

    /**
     * Padding lives in these fields because setPadding is overridden; all grid math reads them,
     * not the framework's padding getters.
     */
    private int layoutPaddingTop;
    private int layoutPaddingBottom;
    private int paddingLeft;
    private int paddingRight;

    private int horizontalPadding;
    private int verticalPadding;

    private int contentHeight = 0;
    private boolean rowPaddingEnabled = false;

    private static final TextSizeCache textSizeCache = new TextSizeCache();

    public WidgetGridLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        final Resources resources = context.getResources();

        this.titleBottomMargin = resources.getDimensionPixelSize(AppResources.DimenIds.widget_title_bottom_margin);
        this.widgetPaddingDouble = resources.getDimensionPixelOffset(AppResources.DimenIds.widget_padding) * 2;

        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Stores the padding without calling super, so the view's own padding is not updated. Children
     * already added keep the horizontal padding handed to them in addView.
     */
    @Override
    public void setPadding(int l, int t, int r, int b) {
        paddingLeft = l;
        paddingRight = r;
        layoutPaddingTop = t;
        layoutPaddingBottom = b;

        horizontalPadding = this.paddingLeft + this.paddingRight;
        verticalPadding = this.layoutPaddingTop + this.layoutPaddingBottom;
    }

    /**
     * fontSpacing is computed first because getTextAreaSize subtracts it. Once the grid has been
     * laid out, sizes are refit against the current heightStep and measured width, and children
     * are updated only if some slot changed.
     */
    public void applyTheme(AppTheme theme) {
        Context context = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();

        TextStyle textStyle = theme.getTextStyle(theme.widget.getNameLabelTextStyle());

        Paint paint = new Paint();
        paint.setTextSize(DimensionUtils.spToPx(TextStyle.getScaledTabletSize(context, textStyle), context));
        paint.setTypeface(themeManager.loadTypeface(context, textStyle.getFont(theme)));
        fontSpacing = (int) paint.getFontSpacing();

        int i = 0;
        for (String fontType : fontKeys) {
            String fontFamily = theme.getFont(fontType);

            Typeface typeface = themeManager.loadTypeface(context, fontFamily);
            // Paints are reused across theme changes and only their typeface is replaced; text
            // size is set later, during fitting.
            if (paints[i] == null) {
                paints[i] = new Paint();
            }
            paints[i].setTypeface(typeface);
            fonts[i] = fontFamily;
            i++;
        }

        if (heightStep > 0) {
            int textAreaHeight = getTextAreaSize(heightStep);
            if (updateTextSizes(textAreaHeight, getMeasuredWidth())) {
                notifyChildrenTextSize();
            }
        }
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Rejecting zero and negatives keeps the divisions by columns in onMeasure, onLayout and
     * getColumnX from dividing by zero.
     */
    public void setColumns(int columns) {
        if (columns <= 0) {
            throw new IllegalArgumentException("columns should be >= 0");
        }

        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        if (rows <= 0) {
            throw new IllegalArgumentException("rows should be >= 0");
        }

        this.rows = rows;
    }

    public void setVisibleRowsCount(int visibleRowsCount) {
        if (visibleRowsCount <= 0) {
            throw new IllegalArgumentException("visibleRowsCount should be >= 0");
        }

        this.visibleRowsCount = visibleRowsCount;
    }

    /**
     * Returns 0 for a slot that has not been fitted yet.
     */
    public float getTextSizeForFont(String font) {
        return textSizes[fontIndex(font)];
    }

    /**
     * Nested views that report their font and receive the maximum fitted text size for it.
     */
    public interface ThemedTextChild {
        String getThemeFont();
        void setTextSizeMax(float textSize);
    }

    /**
     * When isColumnSized returns false, the child spans the whole layout width, padding included,
     * ignoring columns.
     */
    public interface PaddingAwareChild {
        void setHorizontalPadding(int left, int right);
        boolean isColumnSized();
    }

    public interface ContentHeightAware {
        void setContentHeight(int height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: specWidth 1000, horizontal padding 40 and 4 columns give widgetWidth 240;
        // specHeight 900, vertical padding 60 and 3 rows in EXACTLY mode give widgetHeight 280.
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widgetWidth = (specWidth - horizontalPadding) / columns;
        int widgetHeight = (specHeight - verticalPadding);
        // In EXACTLY mode all rows share the spec height. Otherwise the height is split over the
        // visible rows, and the measured height can grow past the spec (see specHeightFinal).
        if (heightMode == MeasureSpec.EXACTLY) {
            //draw all widgets on a screen
            widgetHeight /= rows;
        } else {
            widgetHeight /= visibleRowsCount;
        }

        boolean sizeChanged;
        boolean fixSize = widgetWidth > 0 && widgetHeight > 0;
        sizeChanged = fixSize
                && (lastMeasuredWidth < specWidth || lastMeasuredHeight < specHeight);

        // The first measure always enters this branch because both cached values start at 0. The
        // whole spec width, not the cell width, is passed as the fitting width.
        if (lastMeasuredWidth < specWidth || lastMeasuredHeight < specHeight) {
            lastMeasuredWidth = specWidth;
            lastMeasuredHeight = specHeight;

            int textAreaHeight = getTextAreaSize(widgetHeight);
            sizeChanged = updateTextSizes(textAreaHeight, specWidth);
        }

        int count = getChildCount();
        View child;
        GridLayoutParams layoutParams;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child != null && child.getLayoutParams() instanceof GridLayoutParams) {
                layoutParams = (GridLayoutParams) child.getLayoutParams();
                // New text sizes are pushed into a child only when a refit changed one.
                if (sizeChanged && child instanceof ViewGroup) {
                    setTextSizeMaxChanged((ViewGroup) child);
                }

                // Full-width children are measured with the whole spec width; the others get their
                // column span times the cell width.
                if (child instanceof PaddingAwareChild && !((PaddingAwareChild) child).isColumnSized()) {
                    layoutParams.width = specWidth;
                } else {
                    layoutParams.width = widgetWidth * layoutParams.columnSpan;
                }
                layoutParams.height = widgetHeight * layoutParams.rowSpan;

                // With row padding on, first-row cells absorb the top padding, and cells ending at
                // row 9 in a 9-row grid absorb the bottom padding.
                if (rowPaddingEnabled) {
                    if (layoutParams.row == 0) {
                        layoutParams.height += layoutPaddingTop;
                    }
                    if (layoutParams.row + layoutParams.rowSpan == 9
                            && getRows() == 9) {
                        layoutParams.height += layoutPaddingBottom;
                    }
                }

                // The layout padding is passed as used space. The override ignores margins, and
                // the explicit lp size makes getChildMeasureSpec return an EXACTLY spec.
                measureChildWithMargins(child, widthMeasureSpec, horizontalPadding, heightMeasureSpec, verticalPadding);
            }
        }

        // Example: 6 rows with 3 visible, widgetHeight 280 and paddings 30 + 30 give a measured
        // height of 1740.
        int specHeightFinal = rows > visibleRowsCount
                ? rows * widgetHeight + layoutPaddingTop + layoutPaddingBottom
                : specHeight;
        setMeasuredDimension(specWidth, specHeightFinal);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Casts without checking; the only call, from onMeasure, follows an instanceof check.
        final GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public int getLayoutPaddingTop() {
        return layoutPaddingTop;
    }

    public int getLayoutPaddingBottom() {
        return layoutPaddingBottom;
    }

    /**
     * Steps come from the actual bounds, and the remainder of integer division is split as a
     * centring offset. Example: 1003 px over 4 columns gives a step of 250 and a remainder of 3,
     * so offsetX = paddingLeft + 1.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int widthExceptPadding = r - l - horizontalPadding;
        int heightExceptPadding = b - t - verticalPadding;

        widthStep = widthExceptPadding / columns;
        heightStep = heightExceptPadding / rows;

        final int offsetX = paddingLeft + ((widthExceptPadding - widthStep * columns) / 2);
        final int offsetY = layoutPaddingTop + ((heightExceptPadding - heightStep * rows) / 2);

        View child;
        GridLayoutParams layoutParams;
        int left;
        int right;
        int top;
        int bottom;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child != null && child.getLayoutParams() instanceof GridLayoutParams) {
                layoutParams = (GridLayoutParams) child.getLayoutParams();

                // Height is rewritten from the real step, while width keeps the value set during
                // measure.
                layoutParams.height = heightStep * layoutParams.rowSpan;

                top = offsetY + (heightStep * layoutParams.row);
                bottom = top + layoutParams.height;

                left = offsetX + (widthStep * layoutParams.column);
                if (child instanceof PaddingAwareChild) {
                    //setting top padding only on first widget
                    if (rowPaddingEnabled) {
                        // Setting top to 0 pulls a first-row cell up to the layout's top edge. Its
                        // bottom still includes offsetY, so the cell also covers the top padding.
                        if (layoutParams.row == 0) {
                            //no top padding
                            top = 0;
                        }

                        if (layoutParams.row + layoutParams.rowSpan == 9
                                && getRows() == 9) {
                            //bottom padding
                            bottom += layoutPaddingBottom;
                        }
                    }

                    // Full-width children run from x 0 across the whole width, both paddings
                    // included, and lp.width is updated to match.
                    if (!((PaddingAwareChild) child).isColumnSized()) {
                        layoutParams.width = widthExceptPadding + horizontalPadding;
                        right = layoutParams.width;
                        left = 0;
                        child.layout(left, top, right, bottom);
                    } else {
                        right = left + layoutParams.width;
                        child.layout(left, top, right, bottom);
                    }
                } else {
                    right = left + layoutParams.width;
                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Lays out one child right away when its params change, using the step sizes from the last
     * onLayout. Before the first layout both steps are 0, so column-sized children get zero width
     * and height. It also stores the vertical centring remainder that getExtraPaddingVertical and
     * getFullPaddingTop return.
     */
    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams1) {
        super.updateViewLayout(view, layoutParams1);
        // via recalc padding from current size
        extraPaddingVertical = (getHeight() - verticalPadding - heightStep * rows) / 2;
        int offsetX = (getWidth() - horizontalPadding - widthStep * columns) / 2 + paddingLeft;
        int offsetY = layoutPaddingTop + extraPaddingVertical;
        if (layoutParams1 instanceof GridLayoutParams) {
            GridLayoutParams layoutParams = (GridLayoutParams) layoutParams1;
            int top = offsetY + heightStep * layoutParams.row;
            int bottom = top + layoutParams.rowSpan * heightStep;
            int right;
            int left;

            // apply extra padding for rows
            if (view instanceof PaddingAwareChild) {
                //setting top padding only on first widget
                if (!((PaddingAwareChild) view).isColumnSized()) {
                    if (rowPaddingEnabled) {
                        if (layoutParams.row == 0) {
                            //no top padding
                            top = 0;
                        }

                        if (layoutParams.row + layoutParams.rowSpan == 9 && getRows() == 9) {
                            //bottom padding
                            bottom += layoutPaddingBottom;
                        }
                    }

                    if (!((PaddingAwareChild) view).isColumnSized()) {
                        layoutParams.width = getMeasuredWidth();
                        right = layoutParams.width;
                        left = 0;
                        view.layout(left, top, right, bottom);
                    } else {
                        left = offsetX + widthStep * layoutParams.column;
                        right = left + layoutParams.width;
                        view.layout(left, top, right, bottom);
                    }

                    return;
                }
            }

            // Here width is recomputed as columnSpan times widthStep, whereas onLayout keeps the
            // width from measure.
            left = offsetX + widthStep * layoutParams.column;
            right = left + layoutParams.columnSpan * widthStep;
            view.layout(left, top, right, bottom);
        }
    }

    public int getWidthStep() {
        return widthStep;
    }

    public int getHeightStep() {
        return heightStep;
    }

    /**
     * Recomputes the column step from the current width instead of reading widthStep, using the
     * same centring as onLayout.
     */
    public int getColumnX(int x) {
        int widgetWidth = (getWidth() - horizontalPadding) / this.columns;
        int offsetX = paddingLeft + ((getWidth() - horizontalPadding - columns * widgetWidth) / 2);

        return offsetX + (x * widgetWidth);
    }

    /**
     * With row padding on, layoutPaddingTop is added a second time on top of an offset that
     * already includes it.
     */
    public int getRowY(int y) {
        int widgetHeight = (getHeight() - verticalPadding) / this.rows;
        int offsetY = layoutPaddingTop + ((getHeight() - verticalPadding - rows * widgetHeight) / 2);

        if (rowPaddingEnabled) {
            offsetY += layoutPaddingTop;
        }

        return offsetY + (y * widgetHeight);
    }

    /**
     * Stays 0 until updateViewLayout runs.
     */
    public int getExtraPaddingVertical() {
        return extraPaddingVertical;
    }

    public int getFullPaddingTop() {
        return layoutPaddingTop + extraPaddingVertical;
    }

    /**
     * Row, column and spans start at 0, so a child whose spans are never set is measured with zero
     * width and height.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new GridLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new GridLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    /**
     * Throws instead of returning false, so a view added with other params fails rather than
     * having them converted.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        if (!(p instanceof GridLayoutParams)) {
            throw new IllegalArgumentException("Invalid LayoutParams supplied to " + this);
        }

        return true;
    }

    /**
     * Pushes the current text sizes, content height and horizontal padding before attaching, so a
     * late-added child matches the existing ones.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        //disable 'view save instance state' feature
        child.setSaveEnabled(false);

        if (child instanceof ViewGroup) {
            setTextSizeMaxChanged((ViewGroup) child);
        }

        if (child instanceof ContentHeightAware) {
            // contentHeight is 0 until the first fit, so nothing is passed before then.
            if (contentHeight > 0) {
                ((ContentHeightAware) child).setContentHeight(contentHeight);
            }
        }

        if (child instanceof PaddingAwareChild) {
            ((PaddingAwareChild) child).setHorizontalPadding(paddingLeft, paddingRight);
        }
        super.addView(child, index, params);
    }

    /**
     * Example: itemHeight 280, widgetPaddingDouble 32, fontSpacing 24 and a margin of 8 leave 216.
     * Small cells can give zero or less, which fitTextSize then ignores.
     */
    protected int getTextAreaSize(int itemHeight) {
        //substruct 2 paddings of widget, title
        return itemHeight - widgetPaddingDouble - fontSpacing - titleBottomMargin;
    }

    /**
     * contentHeight is stored even when fitting is skipped, so children still receive it. Null
     * paints are skipped, but the index still advances to stay aligned with fonts and textSizes.
     */
    private boolean updateTextSizes(int contentHeight, int itemWidth) {
        boolean changed = false;

        this.contentHeight = contentHeight;

        int i = 0;
        for (Paint paint : paints) {
            if (paint == null) {
                i++;
                continue;
            }

            boolean isFontChanged = fitTextSize(paint, i, contentHeight, itemWidth);
            changed |= isFontChanged;
            i++;
        }

        return changed;
    }

    /**
     * The search starts at size = height and steps down by 1 until font spacing fits or the size
     * reaches 10, then steps up by 0.1 while spacing stays below the height. Example: height 100
     * with spacing fitting at 86 steps up to 86.1, 86.2 and so on until spacing reaches 100 or the
     * size reaches 100.
     */
    private boolean fitTextSize(Paint paint, int index, int contentHeight, int itemWidth) {
        if (contentHeight <= 10) {
            return false;
        }

        final float cachedSize = textSizeCache.getCachedSize(fonts[index], contentHeight, itemWidth);
        // A cached positive size is used directly, and the result reports whether it differs from
        // the current slot.
        if (Float.compare(cachedSize, 0) > 0) {
            if (Float.compare(cachedSize, textSizes[index]) != 0) {
                textSizes[index] = cachedSize;
                return true;
            } else {
                return false;
            }
        }

        float maxFontSize = contentHeight;
        float textSize = maxFontSize;
        paint.setTextSize(textSize);

        float currentFontSize;

        //decrease by 1 per step
        while (paint.getFontSpacing() > maxFontSize) {
            textSize = textSize - 1.0f;
            paint.setTextSize(textSize);

            if (textSize <= 10) {
                break;
            }
        }

        //increase by 0.1 per step, never past the size the search started from (a font whose
        //spacing does not grow with the size would loop forever)
        while (paint.getFontSpacing() < maxFontSize && textSize < maxFontSize) {
            textSize = (float) (textSize + 0.1);
            paint.setTextSize(textSize);
        }

        // Backs off the last 0.1 step, which pushed spacing to the height or hit the cap. The
        // result never falls below 12 dp in pixels.
        currentFontSize = Math.max(textSize - 0.1f, DimensionUtils.dpToPx(12f, getContext()));
        if (DimensionUtils.isTextScaled(getContext())) {
            currentFontSize = TextStyle.getScaledSize(getContext(), currentFontSize);
        }

        if (currentFontSize != textSizes[index]) {
            textSizes[index] = currentFontSize;
            textSizeCache.cacheSize(fonts[index], contentHeight, itemWidth, currentFontSize);
            return true;
        }

        return false;
    }

    /**
     * Pushes the current sizes into every direct child that is a ViewGroup.
     */
    private void notifyChildrenTextSize() {
        int count = getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            if (view instanceof ViewGroup) {
                setTextSizeMaxChanged((ViewGroup) view);
            }
        }
    }

    private void setTextSizeMaxChanged(ViewGroup viewGroup) {
        applyTextSizeMax(viewGroup, true);
    }

    /**
     * Scans direct children and, when canGoDeeper, one more level. The loop for a group stops at
     * its first ThemedTextChild, so later siblings are not visited.
     */
    private void applyTextSizeMax(ViewGroup viewGroup, boolean canGoDeeper) {
        int count = viewGroup.getChildCount();
        View child;
        ThemedTextChild textChild;
        for (int i = 0; i < count; i++) {
            child = viewGroup.getChildAt(i);
            if (child instanceof ThemedTextChild) {
                textChild = (ThemedTextChild) child;
                String fontFamily = textChild.getThemeFont();
                textChild.setTextSizeMax(textSizes[fontIndex(fontFamily)]);
                break;
            }

            if (canGoDeeper && child instanceof ViewGroup) {
                applyTextSizeMax((ViewGroup) child, false);
            }
        }

        // Runs even when no text child was found, both for the top-level group and for nested
        // groups.
        if (viewGroup instanceof ContentHeightAware) {
            ((ContentHeightAware) viewGroup).setContentHeight(contentHeight);
        }
    }

    /**
     * Holds one size per font family under a single shared height key. cachedWidth stores the
     * contentHeight passed to cacheSize. A lookup hits only when the requested height equals
     * that stored value and the font has an entry; otherwise it returns -1.
     */
    private static class TextSizeCache {

        private final HashMap<String, Float> sizes = new HashMap<>();
        private int cachedWidth = -1;

        float getCachedSize(String font, int contentHeight, int itemWidth) {
            if (cachedWidth != contentHeight) {
                return -1f;
            }

            Float size = sizes.get(font);
            if (size == null) {
                return -1f;
            }

            return size;
        }

        /**
         * Storing a size for a new height discards every other font's size from the old height.
         */
        void cacheSize(String font, int contentHeight, int itemWidth, float fontSize) {
            if (this.cachedWidth != contentHeight) {
                this.sizes.clear();
            }
            this.cachedWidth = contentHeight;
            this.sizes.put(font, fontSize);
        }
    }

    /**
     * There is no matching disable; the setting takes effect on the next measure and layout.
     */
    public void enableRowPadding() {
        rowPaddingEnabled = true;
    }

    /**
     * The private width and height fields shadow the inherited ones. The constructors set only the
     * inherited fields, so the ones the grid reads start at 0 and are filled during measure.
     */
    public static class GridLayoutParams extends MarginLayoutParams {

        private int row;
        private int column;
        private int rowSpan;
        private int columnSpan;

        private int width;
        private int height;

        public GridLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridLayoutParams(int width, int height) {
            super(width, height);
        }

        public GridLayoutParams(LayoutParams source) {
            super(source);
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        void setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
        }
    }
}
