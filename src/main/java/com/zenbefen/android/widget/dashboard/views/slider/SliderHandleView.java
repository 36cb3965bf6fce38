/*
 * Draws the slider's thumb and gives it a shadow in one of two ways, chosen once by platform
 * level. On Lollipop and newer the thumb drawable becomes the background and the shadow comes from
 * elevation. On older platforms the drawable is the image, and applyShadow renders a tinted,
 * blurred copy of it into a bitmap that becomes the background. applyShadow stores the color and
 * radius so onSizeChanged can rebuild that bitmap at the new size. The blur helper is released on
 * detach and recreated on reattach.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.util.GraphicsUtils;

/**
 * Slider handle class.
 *
 */
public class SliderHandleView extends AppCompatImageView {

    /**
     * Evaluated once when the class loads, so each instance takes the same path for its whole
     * life.
     */
    private static final boolean elevationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Created lazily by applyShadow, and only on the older-platform path; it stays null until a
     * positive radius is applied.
     */
    private GraphicsUtils.ShadowHelper shadowRenderer;
    private int shadowColor;
    private float shadowRadius;

    public SliderHandleView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a helper that an earlier detach released is recreated here; a null helper stays
        // null until applyShadow needs one.
        if (shadowRenderer != null && shadowRenderer.isReleased()) {
            shadowRenderer = new GraphicsUtils.ShadowHelper(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (shadowRenderer != null) {
            shadowRenderer.release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Until applyShadow has stored a radius, shadowRadius is 0 and the call returns without
        // drawing anything.
        if (!elevationSupported) {
          applyShadow(shadowColor, shadowRadius);
        }
    }

    private Paint createShadowPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Switches this whole view to software rendering as a side effect. The SRC_IN filter keeps
        // each source pixel's alpha but replaces its color with shadowColor, which produces a
        // one-color silhouette of the thumb.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));
        return paint;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        // Used as the background, the drawable's outline carries the elevation shadow; used as the
        // image, applyShadow can read it back through getDrawable while the background stays free
        // for the shadow bitmap.
        if (elevationSupported) {
            setBackground(thumbDrawable);
        } else {
            setImageDrawable(thumbDrawable);
        }
    }

    @SuppressLint("NewApi")
    public void applyShadow(int shadowColor, float shadowRadius) {
        if (elevationSupported) {
            // A negative radius becomes zero elevation.
            setElevation(Math.max(shadowRadius, 0f));
            return;
        }

        // A zero or negative radius leaves padding, background and the stored values unchanged.
        if (shadowRadius <= 0) {
            return;
        }

        //to let it draw shadow, bitmap should have some additional insets
        int padding = (int) (shadowRadius);
        setPaddingRelative(padding, padding, padding, padding);

        if (shadowRenderer == null) {
            shadowRenderer = new GraphicsUtils.ShadowHelper(getContext());
        }

        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;

        Paint shadowPaint = createShadowPaint();

        Drawable sourceDrawable = getDrawable();
        // The color and radius are already stored, so a later onSizeChanged retries once a
        // drawable is set.
        if (sourceDrawable == null) return;

        // For a 40x40 view with radius 4, the thumb is rasterized at 32x32 and drawn into the rect
        // (4,4)-(36,36) of a 40x40 bitmap.
        int expectedWidth = (int) (getWidth() - 2 * shadowRadius);
        int expectedHeight = (int) (getHeight() - 2 * shadowRadius);

        Bitmap sourceBitmap = GraphicsUtils.drawableToBitmap(sourceDrawable, expectedWidth, expectedHeight);

        if (sourceBitmap == null) return;

        Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(tempBitmap);

        drawCanvas.drawBitmap(
                sourceBitmap,
                new Rect(0, 0, expectedWidth, expectedHeight),
                new RectF(shadowRadius, shadowRadius,
                        getWidth() - shadowRadius, getHeight() - shadowRadius),
                shadowPaint);

        // The helper blurs the tinted silhouette, and the result replaces the background; the
        // thumb image itself is drawn over it.
        Bitmap blurredBitmap = shadowRenderer.makeShadow(tempBitmap, shadowRadius, shadowColor);
        setBackground(new BitmapDrawable(getResources(), blurredBitmap));
    }
}
