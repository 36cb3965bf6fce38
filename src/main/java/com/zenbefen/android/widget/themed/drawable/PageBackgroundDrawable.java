/*
 * Layered page background: a cover drawable at the bottom and, inset by a padding dimension on
 * every side, a card split into a top band and a lower area in two colors, with rounded outer
 * corners. The themed constructor uses the theme's light color for the top band and its primary
 * color for the rest. PageBackground computes its three rectangles on each bounds change and fills
 * them in a fixed order in draw.
 */
package com.zenbefen.android.widget.themed.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;

/**
 * Provide colored background for page.
 */
public class PageBackgroundDrawable extends LayerDrawable {

    public PageBackgroundDrawable(Context context, int topColor, int bottomColor) {
        super(new Drawable[]{
                ContextCompat.getDrawable(context, AppResources.DrawableRes.bg_cover_view),
                new PageBackground(topColor, bottomColor, context.getResources().getDimensionPixelOffset(AppResources.DimenIds.cover_page_corner_radius))
        });

        int padding = context.getResources().getDimensionPixelOffset(AppResources.DimenIds.cover_page_padding);
        // Layer 1 is the colored card; the inset leaves the cover drawable visible around it.
        setLayerInset(1, padding, padding, padding, padding);
    }

    public PageBackgroundDrawable(Context context, AppTheme theme) {
        super(new Drawable[]{
                ContextCompat.getDrawable(context, AppResources.DrawableRes.bg_cover_view),
                new PageBackground(theme.getLightColor(), theme.getPrimaryColor(), context.getResources().getDimensionPixelOffset(AppResources.DimenIds.cover_page_corner_radius))
        });

        int padding = context.getResources().getDimensionPixelOffset(AppResources.DimenIds.cover_page_padding);
        setLayerInset(1, padding, padding, padding, padding);
    }

    /**
     * Two-color rounded card: the whole area is filled in the bottom color, then its top four
     * ninths in the top color.
     */
    private static final class PageBackground extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final int topColor;
        private final int bottomColor;
        private final int cornersRadius;

        private final RectF topRoundRect = new RectF();
        private final RectF topStrictRect = new RectF();
        private final RectF bottomRoundRect = new RectF();

        PageBackground(int topColor, int bottomColor, int cornersRadius) {
            paint.setStyle(Paint.Style.FILL);

            this.topColor = topColor;
            this.bottomColor = bottomColor;
            this.cornersRadius = cornersRadius;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Integer math: top 0 and height 900 give h = 400; height 10 gives 40 / 9 = 4.
            float h = bounds.top + (bounds.height() * 4 / 9);

            bottomRoundRect.set(bounds);

            topRoundRect.set(bounds);
            topRoundRect.bottom = h;

            topStrictRect.set(bounds);
            topStrictRect.bottom = h;
            // Strip one corner radius tall just above the split line; with radius 24 and h = 400
            // it spans 376 to 400.
            topStrictRect.top = h - cornersRadius;
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(bottomColor);
            // The bottom color covers the whole card first so the top band can be painted over it.
            canvas.drawRoundRect(bottomRoundRect, cornersRadius, cornersRadius, paint);

            paint.setColor(topColor);
            canvas.drawRoundRect(topRoundRect, cornersRadius, cornersRadius, paint);
            // The rounded top band would also round its lower corners; filling the strip over them
            // squares those corners off, so the color change is a straight line.
            canvas.drawRect(topStrictRect, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) { }

        @Override
        public int getOpacity() {
            // Reports translucent because the rounded corners leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
