/*
 * Shows one remote image loaded by Picasso and places it through an image matrix chosen from a
 * scaling mode, then applies extra rotation, shrinking and view alpha. loadImage stores the
 * clamped settings and starts the request. The load callback and each layout change both call
 * updateImageMatrix, so the matrix is built once both the bitmap and a non-zero view size exist,
 * whichever arrives last. clearImage cancels any pending request and restores the default
 * settings.
 */
package com.zenbefen.android.widget.dashboard.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.model.widget.other.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageWidgetView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();

    /**
     * Read by updateImageMatrix: FIT letterboxes the whole image, and any other value fills the
     * view with a centered crop.
     */
    private Image.ImageScaling scaling = Image.ImageScaling.FIT;

    /**
     * Alpha and scale are fractions in 0..1 and rotation is degrees in 0..360, all clamped in
     * loadImage.
     */
    private float alpha = 1f;
    private float scale = 1f;
    private float rotation = 0f;

    public ImageWidgetView(Context context) {
        super(context);
    }

    public ImageWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed only when the bounds changed, since the matrix depends on the view's width
        // and height.
        if (changed) {
            updateImageMatrix();
        }
    }

    public void clearImage() {
        Picasso.with(getContext()).cancelRequest(this);
        setImageBitmap(null);

        alpha = 1f;
        scale = 1f;
        rotation = 0f;

        matrix.reset();
    }

    public void loadImage(String url, Image.ImageScaling scaling, int alpha, int scale, int rotation) {
        // The MATRIX scale type is needed for setImageMatrix in updateImageMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);

        this.scaling = scaling;
        // Inputs are percents: alpha 50 becomes 0.5, 150 is clamped to 1 and -20 to 0. Scale is
        // clamped the same way, so it can only shrink the image, never enlarge it.
        this.alpha = Math.max(Math.min(alpha / 100f, 1f), 0f);
        this.scale = Math.max(Math.min(scale / 100f, 1f), 0f);
        this.rotation = Math.max(Math.min(rotation, 360), 0);

        // noFade keeps Picasso from animating the drawable in, and the callback builds the matrix
        // once the bitmap is set.
        Picasso.with(getContext())
                .load(url)
                .noFade()
                .into(this, loadCallback);
    }

    private final Callback loadCallback = new Callback() {
        @Override
        public void onSuccess() {
            updateImageMatrix();
        }

        @Override
        public void onError() {

        }
    };

    private void updateImageMatrix() {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // Before the first layout the size is zero, and onLayout calls again once the size is
        // known.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }
        matrix.reset();

        final float drawableWidth = drawable.getIntrinsicWidth();
        final float drawableHeight = drawable.getIntrinsicHeight();
        viewBounds.set(0, 0, viewWidth, viewHeight);

        // FIT maps the whole drawable into the view, centered, keeping its aspect ratio.
        if (scaling == Image.ImageScaling.FIT) {
            imageBounds.set(0, 0, drawableWidth, drawableHeight);
            matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
        } else if (drawableWidth < viewWidth || drawableHeight < viewHeight) { //image smaller than view: crop a centered region
            // Picks the largest region with the view's aspect ratio that fits inside the drawable.
            // Example: a 100x200 drawable in a 300x300 view gives scale max(1.5, 3) = 3 and a
            // 100x100 region at top 50, so bounds (0, 50, 100, 150) fill the view.
            final float scale = Math.max(viewHeight * 1f / drawableHeight, viewWidth * 1f / drawableWidth);
            final float drawableNewWidth = viewWidth / scale;
            final float drawableNewHeight = viewHeight / scale;

            final float left = (drawableWidth - drawableNewWidth) / 2f;
            final float top = (drawableHeight - drawableNewHeight) / 2f;
            imageBounds.set(left, top, left + drawableNewWidth, top + drawableNewHeight);

            matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
        } else { //image covers view: crop a centered region
            // Example: an 800x400 drawable in a 200x200 view gives scale min(2, 4) = 2 and a
            // 400x400 region with left 200, so bounds (200, 0, 600, 400) are stretched over the
            // view. CENTER then fills the view, since both rectangles share the aspect ratio.
            final float scale = Math.min(drawableHeight * 1f / viewHeight, drawableWidth * 1f / viewWidth);
            final float drawableNewWidth = viewWidth * scale;
            final float drawableNewHeight = viewHeight * scale;

            final float left = (drawableWidth - drawableNewWidth) / 2f;
            final float top = (drawableHeight - drawableNewHeight) / 2f;
            imageBounds.set(left, top, left + drawableNewWidth, top + drawableNewHeight);

            matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
        }

        final int centerX = viewWidth / 2;
        final int centerY = viewHeight / 2;

        // Rotation and scale are post-applied around the view center, so they act on the already
        // fitted image. The scale here is the field, not the branch-local values.
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(scale, scale, centerX, centerY);

        // The view alpha set next fades the whole view, background included, not only the bitmap.
        setImageMatrix(matrix);

        //set image alpha
        setAlpha(alpha);
    }

}
