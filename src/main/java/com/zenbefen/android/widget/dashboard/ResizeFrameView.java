/*
 * Draws the resize outline around a widget: a rectangular stroke as the background plus four
 * circular handles centred on its edges, shown per axis according to the widget's resize support.
 * After layout, each handle is shifted half its size outward so it straddles the border, and with
 * child clipping disabled the handle can draw past the frame. The bounds getters turn a handle's
 * position into an enlarged touch rectangle in the parent's coordinates, and all of them reuse one
 * Rect.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.enums.ResizeSupport;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.DimensionUtils;

class ResizeFrameView extends FrameLayout {

    private GradientDrawable strokeDrawable;
    private ImageView handleLeft;
    private ImageView handleRight;
    private ImageView handleTop;
    private ImageView handleBottom;

    /**
     * Shared result of every bounds getter. Each call overwrites it, so a caller must read it
     * before asking for another edge.
     */
    private Rect bounds;

    /**
     * Extra touch margin added on all four sides of a handle's hit rectangle: 16dp converted to
     * pixels.
     */
    private int handleOffset = 0;

    public ResizeFrameView(Context context) {
        super(context);

        this.bounds = new Rect();

        initViews(context);
    }

    private void initViews(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        setPaddingRelative(0, 0, 0, 0);

        handleOffset = DimensionUtils.dpToPixelSize(16, context);

        strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setStroke(DimensionUtils.dpToPixelSize(2, context), 0xffffffff);
        strokeDrawable.setColor(Color.TRANSPARENT);
        setBackground(strokeDrawable);

        // Each handle is added as a child with its own gravity, so the FrameLayout centres it on
        // the matching edge before the outward shift in onLayout.
        handleTop = createHandle(context, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        handleLeft = createHandle(context, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        handleRight = createHandle(context, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        handleBottom = createHandle(context, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();

        WidgetBaseStyle style = appTheme.widget;
        int frameColor = appTheme.parseColor(style.getResizeFrameColor());
        // The stroke takes the frame colour parsed with the style's alpha, while the handles take
        // the same colour parsed without the alpha argument.
        int strokeRGBA = appTheme.parseColor(style.getResizeFrameColor(), style.getResizeFrameAlpha());

        strokeDrawable.setStroke(DimensionUtils.dpToPixelSize(2, context), strokeRGBA);
        strokeDrawable.setCornerRadius(DimensionUtils.dpToPixel(style.getCornerRadius(), context));

        // SRC_IN keeps each handle's circle shape and replaces its colour with the frame colour.
        handleTop.setColorFilter(frameColor, PorterDuff.Mode.SRC_IN);
        handleLeft.setColorFilter(frameColor, PorterDuff.Mode.SRC_IN);
        handleRight.setColorFilter(frameColor, PorterDuff.Mode.SRC_IN);
        handleBottom.setColorFilter(frameColor, PorterDuff.Mode.SRC_IN);
    }

    private ImageView createHandle(Context context, int gravity) {
        ImageView handleView = new ImageView(context);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int dimen = DimensionUtils.dpToPixelSize(24, context);
        drawable.setSize(dimen, dimen);
        drawable.setColor(Color.WHITE);

        handleView.setImageDrawable(drawable);
        handleView.setImageResource(R.drawable.bg_white_circle);

        // Wrap-content sizing lets each handle take the size of its own drawable; onLayout later
        // reads that measured size.
        LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravity;
        addView(handleView, layoutParams);

        return handleView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the layout changed. Half the measured size pushes each handle outward: a
        // 48px handle moves 24px above the top edge, or 24px right of the right edge.
        if (changed) {
            handleTop.setTranslationY(-handleTop.getMeasuredHeight() / 2);
            handleBottom.setTranslationY(handleBottom.getMeasuredHeight() / 2);
            handleLeft.setTranslationX(-handleLeft.getMeasuredWidth() / 2);
            handleRight.setTranslationX(handleRight.getMeasuredWidth() / 2);
        }
    }

    public void setResizeSupport(ResizeSupport support) {
        // INVISIBLE rather than GONE keeps hidden handles in the layout, and updateBounds checks
        // for INVISIBLE to report an empty rectangle.
        switch (support) {

            case NONE:
                handleTop.setVisibility(View.INVISIBLE);
                handleBottom.setVisibility(View.INVISIBLE);
                handleLeft.setVisibility(View.INVISIBLE);
                handleRight.setVisibility(View.INVISIBLE);
                break;
            case BOTH:
                handleTop.setVisibility(View.VISIBLE);
                handleBottom.setVisibility(View.VISIBLE);
                handleLeft.setVisibility(View.VISIBLE);
                handleRight.setVisibility(View.VISIBLE);
                break;
            case HORIZONTAL:
                handleTop.setVisibility(View.INVISIBLE);
                handleBottom.setVisibility(View.INVISIBLE);
                handleLeft.setVisibility(View.VISIBLE);
                handleRight.setVisibility(View.VISIBLE);
                break;
            case VERTICAL:
                handleTop.setVisibility(View.VISIBLE);
                handleBottom.setVisibility(View.VISIBLE);
                handleLeft.setVisibility(View.INVISIBLE);
                handleRight.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public Rect getLeftBounds() {
        updateBounds(handleLeft);
        return bounds;
    }

    public Rect getRightBounds() {
        updateBounds(handleRight);
        return bounds;
    }

    public Rect getBottomBounds() {
        updateBounds(handleBottom);
        return bounds;
    }

    public Rect getTopBounds() {
        updateBounds(handleTop);
        return bounds;
    }

    private void updateBounds(View view) {
        if (view.getVisibility() == View.INVISIBLE) {
            // An empty rectangle contains no point, so a hidden handle can never be hit.
            bounds.set(0, 0, 0, 0);
            return;
        }
        // The handle's position inside the frame is shifted by the frame's own position and
        // translation into parent coordinates, then widened by the margin. With frame left 100,
        // translation 0 and a handle spanning 0 to 24, the hit area spans 84 to 140.
        bounds.left = getLeft() + (int) getTranslationX() + view.getLeft() - handleOffset;
        bounds.right = getLeft() + (int) getTranslationX() + view.getRight() + handleOffset;
        bounds.top = getTop() + (int) getTranslationY() + view.getTop() - handleOffset;
        bounds.bottom = getTop() + (int) getTranslationY() + view.getBottom() + handleOffset;
    }
}
