/*
 * Frame layout that rounds its corners by painting over its drawn children. After the children
 * draw, it opens an offscreen layer and fills it with the parent's background color. It then
 * erases a rounded rectangle, inset by the clip padding, from that fill, so when the layer is
 * merged only the corners and a thin edge keep the parent color. A corner radius of 0 turns this
 * off.
 */
package com.zenbefen.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedClipFrameLayout extends FrameLayout {

    /**
     * In pixels; 0 skips all corner drawing in dispatchDraw.
     */
    private int cornerRadius = 0;
    private RectF clipRect = new RectF();

    private Paint clipPaint;
    private Paint bitmapPaint;

    /**
     * This defaults to 0, which is a transparent color, so the corners stay invisible until a
     * color is set.
     */
    private int parentBackgroundColor;

    public RoundedClipFrameLayout(Context context) {
        super(context);
        initPaints();
    }

    public RoundedClipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundedClipFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedClipFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    protected void initPaints() {
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(Color.RED);
        // With DST_OUT the rectangle erases the layer where it is drawn. The red never shows,
        // whatever the alpha of the layer.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void setParentBackgroundColor(int color) {
        this.parentBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the corner fill drawn after them lands on top.
        super.dispatchDraw(canvas);

        if (cornerRadius != 0) {
            final int h = getHeight();
            final int w = getWidth();
            // An unlaid-out view with zero width or height is skipped, so no empty layer is saved.
            if (w > 0 && h > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The offscreen layer keeps DST_OUT from erasing the children already drawn on
                    // the canvas.
                    canvas.saveLayer(0, 0, w, h, bitmapPaint);
                } else {
                    //canvas.saveLayer method that has the backward API compatibility is deprecated in API 26.
                    //noinspection deprecation
                    canvas.saveLayer(0, 0, w, h, bitmapPaint, Canvas.ALL_SAVE_FLAG);
                }

                final int verticalPadding = getVerticalClipPadding();
                final int horizontalPadding = getHorizontalClipPadding();

                // Example: w=100, h=50 and the default padding of 1 give the rectangle (1,1) to
                // (99,49), so a 1px frame of parent color stays around it.
                clipRect.set(horizontalPadding, verticalPadding, w - horizontalPadding, h - verticalPadding);

                // The whole layer is filled with the parent color, then everything inside the
                // rounded rectangle is erased, leaving color only outside it.
                canvas.drawColor(parentBackgroundColor);
                canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, clipPaint);

                // Restore merges the layer onto the canvas over the children, with bitmap
                // filtering on.
                canvas.restore();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The hook is called only when the bounds actually changed, not on every layout pass.
            onClipLayoutChanged();
        }
    }

    // Hook for subclasses, called when the layout bounds change.
    protected void onClipLayoutChanged() {

    }

    /**
     * Inset in pixels between the view edge and the rounded rectangle; subclasses override it to
     * widen or remove the frame.
     */
    protected int getHorizontalClipPadding() {
        return 1;
    }

    protected int getVerticalClipPadding() {
        return 1;
    }
}
