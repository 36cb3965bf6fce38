/*
 * Paints a button background as a plain, rounded or pill-shaped rectangle, either outlined or
 * filled. Setters store the style, edge, colors, stroke width, corner radius and selection, then
 * ask for a redraw. onBoundsChange turns the bounds into the drawing rect and the pill radius.
 * draw reads all of this to choose the paint, its color and the shape. Alpha and color filter go
 * to both paints, so whichever one is chosen matches.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.model.widget.controllers.StyledButton;

public class ButtonBackgroundDrawable extends Drawable {

    private final Paint paintStroke;
    private final Paint paintFill;
    private final RectF rect = new RectF();

    private StyledButton.ButtonStyle style = StyledButton.ButtonStyle.OUTLINE;
    private StyledButton.Edge edge = StyledButton.Edge.SHARP;

    private boolean isSelected;

    private int selectedColor;
    private int normalColor;

    private float radius;
    private int stroke;
    private int cornersRadius;

    public ButtonBackgroundDrawable() {
        this.paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);

        this.paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill-and-stroke at the same width as the outline paint makes a filled shape reach the
        // same outer edge as an outlined one.
        paintFill.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;

        invalidateSelf();
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
        paintStroke.setStrokeWidth(stroke);
        paintFill.setStrokeWidth(stroke);

        invalidateSelf();
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidateSelf();
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
        invalidateSelf();
    }

    public void setEdge(StyledButton.Edge edge) {
        this.edge = edge;

        invalidateSelf();
    }

    public void setStyle(StyledButton.ButtonStyle style) {
        this.style = style;

        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The stroke is centred on the path, so insetting by half of it keeps the line inside the
        // bounds. Stroke 4 on bounds 0..100 gives a rect of 2..98 and a line covering 0..100. Only
        // the stroke in effect at the last bounds change is used here.
        this.rect.left = bounds.left + stroke / 2.0f;
        this.rect.top = bounds.top + stroke / 2.0f;
        this.rect.right = bounds.right - stroke / 2.0f;
        this.rect.bottom = bounds.bottom - stroke / 2.0f;

        // Half the height gives fully round ends; a height of 40 gives a radius of 20.
        radius = rect.height()/2.0f;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = paintStroke;
        // SOLID always fills. Every other style draws an outline while unselected and fills while
        // selected.
        switch (style) {
            case SOLID:
                paint = paintFill;
                break;
            default:
                if (isSelected) {
                    paint = paintFill;
                }
        }

        if (isSelected) {
            paint.setColor(selectedColor);
        } else {
            paint.setColor(normalColor);
        }

        // Only the corner radius differs between edges: none for SHARP, the set corner radius for
        // ROUNDED, and half the height for PILL.
        switch (edge) {
            case SHARP:
                canvas.drawRect(rect, paint);
                break;
            case ROUNDED:
                canvas.drawRoundRect(rect, cornersRadius, cornersRadius, paint);
                break;
            case PILL:
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paintFill.setAlpha(alpha);
        paintStroke.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paintFill.setColorFilter(colorFilter);
        paintStroke.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The outline style leaves the inside of the shape transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
