/*
 * Draws a 16-column by 2-row character display: a rounded rectangle filled with the background
 * color, with one centered glyph per cell. Callers fill a 32-slot character buffer through clear
 * and writeText, which rebuild a matching array of one-character strings that onDraw paints.
 * onSizeChanged must run before drawing so the cell sizes and text size come from the view's
 * dimensions. setColor and setEnabled both set the background paint's alpha, dimming it to 150
 * when disabled.
 */
package com.zenbefen.android.widget.dashboard.views.lcd;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.ThemeManager;

public class LCDView extends View {

    /**
     * Allowed text sizes in pixels, ascending; onSizeChanged picks the largest entry not above two
     * thirds of a cell's height.
     */
    private static final int[] textSizes = {
            17, 25, 33, 42, 50, 58, 67, 75, 93, 116
    };

    private Paint backgroundPaint;
    private int cornerRadius;

    private Paint textPaint;

    private int paddingHorizontal;
    private int paddingVertical;
    private float cellWidth;
    private float cellHeight;

    private int color;

    /**
     * Cell buffer in row-major order: index row * 16 + col, so 0-15 is the top row and 16-31 the
     * bottom row.
     */
    private char[] chars = new char[32];
    /**
     * One-character strings built from chars by updateCellTexts, so onDraw reuses them rather than
     * converting each char on every draw.
     */
    private String[] cellTexts = new String[32];

    private Rect textBounds = new Rect();
    private RectF backgroundRect = new RectF();

    @SuppressWarnings("UnusedDeclaration")
    public LCDView(Context context) {
        super(context);
        initViews();
    }

    @SuppressWarnings("UnusedDeclaration")
    public LCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressWarnings("UnusedDeclaration")
    public LCDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("UnusedDeclaration")
    public LCDView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        Resources resources = getResources();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        cornerRadius = resources.getDimensionPixelOffset(R.dimen.lcd_background_corner_radius);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ThemeManager.getInstance().getLedTypeface(getContext()));

        paddingHorizontal = resources.getDimensionPixelSize(R.dimen.lcd_padding_hor);
        paddingVertical = resources.getDimensionPixelSize(R.dimen.lcd_padding_vert);
        // The padding is also applied to the view itself, but onSizeChanged and onDraw read the
        // stored fields.
        setPaddingRelative(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // Fills every cell with a space so each of the 32 cellTexts entries holds a string before
        // the first draw.
        clear();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;

        backgroundPaint.setColor(color);
        // Set after setColor because Paint.setColor replaces the paint's alpha with the color's
        // own alpha component.
        backgroundPaint.setAlpha(isEnabled() ? 255 : 150);

        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Only the alpha changes, so the background keeps its color; 150 out of 255 dims it while
        // disabled.
        backgroundPaint.setAlpha(enabled ? 255 : 150);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: width 352 with horizontal padding 16 gives (352 - 32) / 16 = 20 pixels per
        // column.
        cellWidth = (w - 2 * paddingHorizontal) * 1.0f / 16;
        cellHeight = (h - 2 * paddingVertical) * 1.0f / 2;

        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = w;
        backgroundRect.bottom = h;

        //updating paint text size: largest table size not above the normalized size
        int normalizedSize = (int) (2.0f * cellHeight / 3);

        // Trace: cellHeight 60 gives normalizedSize 40; 17, 25 and 33 are not above it so
        // previousSize ends at 33, then 42 breaks and textSize is 33. Below 17 the first entry
        // breaks and the normalized size is kept; at 116 or more no entry breaks and the
        // normalized size is also kept.
        int textSize = normalizedSize;
        int previousSize = normalizedSize;
        for (int value : textSizes) {
            if (value > normalizedSize) {
                textSize = previousSize;
                break;
            }
            previousSize = value;
        }

        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);

        for (int i = 0; i < 32; i++) {
            textPaint.getTextBounds(chars, i, 1, textBounds);

            // Column is i % 16 and row i / 16; x is the cell's horizontal center since text is
            // center-aligned, and y puts the baseline half a text size below the cell's vertical
            // center.
            float x = i % 16 * cellWidth + (cellWidth / 2) + paddingHorizontal;
            float y = i / 16 * cellHeight + (cellHeight / 2) + paddingVertical + textPaint.getTextSize() / 2;

            canvas.drawText(cellTexts[i], x, y, textPaint);
        }
    }

    private void updateCellTexts() {
        for (int i = 0; i < 32; i++) {
            cellTexts[i] = String.valueOf(chars[i]);
        }
    }

    /**
     * Clear the lcd
     */
    public void clear() {
        for (int i = 0; i < 32; i++) {
            // 0x20 is the space character.
            chars[i] = 0x20;
        }
        updateCellTexts();
    }

    /**
     * Writes text in the specified position
     *
     * @param col  column
     * @param row  row
     * @param text text
     */
    public void writeText(int col, int row, String text) {
        // Row and column are not checked on their own, so a column past 15 carries on into the
        // next row.
        int pos = row * 16 + col;
        int len = text.length();

        // Drops text that ends before the first cell or starts past the last, e.g. pos -5 with
        // length 3; pos equal to -len or 32 passes but copies nothing.
        if (pos < -len || pos > 32) {
            return;
        }

        String writeText = text;
        // A negative start clips leading characters: col -2, row 0 with "ABCD" writes "CD" into
        // cells 0 and 1.
        if (pos < 0) {
            writeText = writeText.substring(Math.abs(pos));
            pos = 0;
        }

        // Copies at most 32 - pos characters so the write stops at the last cell; cells outside
        // the written range keep their characters.
        writeText.getChars(0, Math.min(writeText.length(), 32 - pos), chars, pos);

        updateCellTexts();
    }
}
