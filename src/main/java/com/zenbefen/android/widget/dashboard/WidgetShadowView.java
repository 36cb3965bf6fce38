/*
 * Draws a floating copy of a widget while it is dragged: setWidget captures the widget's view into
 * a bitmap and shows it in one centered ImageView. On Lollipop and later the shadow comes from
 * elevation over a rounded background. On older versions ShadowHelper builds a blurred shadow
 * bitmap, which is set as the image's background with padding to make room. setDragState switches
 * between idle and the delete or duplicate colors, shown as a translucent overlay that
 * dispatchDraw builds on demand. applyTheme should run before setWidget, since it supplies the
 * shadow radius and colors; bitmaps are recycled when the view is hidden or detached.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.GraphicsUtils.ShadowHelper;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;

import androidx.core.content.ContextCompat;

class WidgetShadowView extends RelativeLayout {

    /**
     * Used for both the rounded background and the overlay. It stays 0 before Lollipop, so the
     * overlay is a plain rectangle there.
     */
    private float cornerRadius = 0;

    private Bitmap widgetBitmap;
    private Bitmap shadowBitmap;
    /**
     * Dropped whenever the widget or drag state changes, so the next draw rebuilds it with the
     * current color.
     */
    private Bitmap overlayBitmap;

    /**
     * In pixels. It sets the elevation on newer versions and the blur radius and padding on older
     * ones.
     */
    private int shadowRadius;
    private int shadowColor;

    // 0 is idle; 1 and 3 use the delete color, 2 the duplicate color
    private int dragState;
    private int deleteColor;
    private int duplicateColor;

    private ImageView imageView;
    /**
     * Only created before Lollipop. It is released on detach and rebuilt on reattach if it had
     * been released.
     */
    private ShadowHelper blurProcessor;

    public WidgetShadowView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Passing 0 for both specs means UNSPECIFIED with size 0, so the view takes its content's size
     * whatever the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //measure only itself
        super.onMeasure(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A released helper can't be reused, so a reattached view builds a new one. A null helper
        // stays null until setWidget needs it.
        if (blurProcessor != null && blurProcessor.isReleased()) {
            blurProcessor = new ShadowHelper(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurProcessor != null) {
            blurProcessor.release();
        }
        recycleBitmaps();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A hidden view frees its bitmaps, so setWidget has to run again before the view shows the
        // widget.
        if (visibility == GONE || visibility == INVISIBLE) {
            recycleBitmaps();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The overlay is built after the children have drawn, so it sits on top of the widget
        // image. It is only needed while dragState is not idle.
        if (overlayBitmap == null && dragState != 0) {
            try {

                createOverlay();

            } catch (OutOfMemoryError e) {
                AppLogger.error("RoundedMapLayout", "createWindowFrame", e);
                // Leaving the overlay null makes the next draw try again.
                overlayBitmap = null;
                System.gc();
            }
        }

        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }

    protected void createOverlay() {
        int inset = getInset();

        int h = getHeight();
        int w = getWidth();

        // The inset keeps the overlay inside the shadow padding on older versions. Example: w=200,
        // h=100, inset 8 gives a rect from (8,8) to (192,92). A view no larger than twice the
        // inset gets no overlay.
        if (w <= inset * 2 || h <= inset * 2) {
            return;
        }

        overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);

        RectF rect = new RectF(inset, inset, w - inset, h - inset);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dragState == 2 ? duplicateColor : deleteColor);
        // Alpha 100 out of 255 tints the widget while leaving it visible underneath.
        paint.setAlpha(100);

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Clipping is turned off so the shadow and elevation can draw outside the image's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();
        ProjectStyle style = appTheme.projectStyle;
        shadowColor = appTheme.parseColor(style.getWidgetDragShadowColor(), style.getWidgetDragShadowAlpha());
        shadowRadius = DimensionUtils.dpToPxInt(style.getWidgetDragShadowRadius(), context);
        deleteColor = appTheme.parseColor(style.getHeaderDeleteWidgetBackgroundColor());
        duplicateColor = appTheme.parseColor(style.getHeaderDuplicateWidgetBackgroundColor());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cornerRadius = DimensionUtils.dpToPx(appTheme.widget.getCornerRadius(), context);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(appTheme.getWidgetBackgroundColor());
            drawable.setCornerRadius(cornerRadius);
            imageView.setBackground(drawable);
            imageView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            // An elevation of twice the radius sets the size of the platform shadow.
            imageView.setElevation(shadowRadius * 2);
        }
    }

    public void setWidget(DashboardLayout dashboardLayout, View widgetView, Widget widget) {
        // The handler is attached just around captureWidget and detached right after.
        BaseWidget handler = dashboardLayout.getOrCreateHandler(widgetView, widget);
        handler.onAttach(widgetView);
        //creating widget bitmap
        widgetBitmap = dashboardLayout.captureWidget(widgetView, widget);
        handler.onDetach(widgetView);

        // Without a captured bitmap, a themed vector background is shown instead. It is sized to
        // the widget's grid area: width step times width by height step times height.
        if (widgetBitmap == null) {
            LayerDrawable widgetBg = (LayerDrawable)
                    ContextCompat.getDrawable(
                            dashboardLayout.getContext(),
                            AppResources.DrawableRes.vector_widget_bg
                    ).mutate();
            AppTheme appTheme = dashboardLayout.getAppTheme();
            ThemeUtils.applyWidgetBackground(
                    widgetBg,
                    dashboardLayout.getContext(),
                    appTheme,
                    appTheme.widget
            );
            widgetBg.setBounds(
                    0, 0,
                    dashboardLayout.getWidgetsLayout().getWidthStep() * widget.getWidth(),
                    dashboardLayout.getWidgetsLayout().getHeightStep() * widget.getHeight()
            );
            imageView.setImageDrawable(widgetBg);
        } else {
            imageView.setImageBitmap(widgetBitmap);
        }

        // The older-version shadow is only built from a captured bitmap, because the blur needs
        // source pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && widgetBitmap != null) {
            //creating shadow
            if (blurProcessor == null) {
                blurProcessor = new ShadowHelper(getContext());
            }
            shadowBitmap = blurProcessor.makeShadowAndOffset(widgetBitmap, shadowRadius, shadowColor);
            imageView.setPaddingRelative(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(widgetView.getResources(), shadowBitmap);
            imageView.setBackground(bitmapDrawable);
        }

        // A newly set widget starts idle with no overlay.
        dragState = 0;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    public void setDragState(int dragState) {
        // Repeating the same state returns early, so the overlay isn't rebuilt on every drag
        // update.
        if (this.dragState == dragState) {
            return;
        }
        this.dragState = dragState;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (dragState == 1 || dragState == 3) {
                // SRC_IN recolors the shadow bitmap's pixels while keeping its alpha, so the
                // shadow itself takes on the state color.
                imageView.getBackground().setColorFilter(deleteColor, PorterDuff.Mode.SRC_IN);
            } else if (dragState == 2) {
                imageView.getBackground().setColorFilter(duplicateColor, PorterDuff.Mode.SRC_IN);
            } else {
                imageView.getBackground().setColorFilter(null);
            }
        }
        // Dropping the overlay and invalidating makes dispatchDraw rebuild it with the new color,
        // or skip it when idle.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        invalidate();
    }

    /**
     * The padding the shadow bitmap needs; 0 on newer versions, where elevation draws outside the
     * view.
     */
    public int getInset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return 0;
        }
        return shadowRadius;
    }

    public void recycleBitmaps() {
        // The image is cleared first so the ImageView stops referencing the bitmap before it is
        // recycled.
        imageView.setImageBitmap(null);
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
        if (widgetBitmap != null) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * A rounded GradientDrawable on Lollipop and later; before that, the shadow BitmapDrawable
     * when one was built.
     */
    public Drawable getBackgroundDrawable() {
        return imageView.getBackground();
    }
}
