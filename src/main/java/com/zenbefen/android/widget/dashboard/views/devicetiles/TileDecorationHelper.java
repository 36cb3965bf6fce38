/*
 * Decorates the device tiles grid: it sets the spacing around each tile and draws a rounded shadow
 * behind each tile near the visible area. init supplies the background color, shadow size and
 * corner radius and must run before any shadow is drawn, while setSpacing and setColumns shape the
 * offsets. One shadow bitmap is shared by all tiles of the same size. It is rebuilt when the size
 * changes or when its soft reference is cleared. releaseResources drops the renderer, after which
 * drawing stops until init runs again.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.util.GraphicsUtils;

import java.lang.ref.SoftReference;

final class TileDecorationHelper extends RecyclerView.ItemDecoration {

    private float shadowSize;
    private int backgroundColor;

    private GraphicsUtils.ShadowHelper shadowRenderer;

    private Paint paint;
    private float cornerRadius = 0;

    /**
     * Held softly so the system can reclaim it; cachedWidth and cachedHeight record the child size
     * it was built for.
     */
    private SoftReference<Bitmap> bitmapCache;
    private int cachedWidth;
    private int cachedHeight;

    private int spacing = 2;
    private int columns = 1;

    private int verticalEdgeSpacing = 0;
    private int edgeSpacing = 0;

    public void clear() {
        releaseResources();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        // Outer edges get twice the inner spacing, and top and bottom edges also get at least the
        // shadow size. init repeats this max, so the result is the same whichever of the two runs
        // last.
        this.edgeSpacing = spacing * 2;
        this.verticalEdgeSpacing = (int) Math.max(edgeSpacing, shadowSize);
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    void init(Context context, int backgroundColor, float shadowSize, float cornerRadius) {
        // An existing renderer is kept unless it was released.
        if (this.shadowRenderer == null || shadowRenderer.isReleased()) {
            this.shadowRenderer = new GraphicsUtils.ShadowHelper(context);
        }
        this.backgroundColor = backgroundColor;
        this.shadowSize = shadowSize;
        this.cornerRadius = cornerRadius;
        this.paint = new Paint();
        this.verticalEdgeSpacing = (int) Math.max(edgeSpacing, this.shadowSize);
    }

    void releaseResources() {
        if (shadowRenderer != null) {
            shadowRenderer.release();
        }
        shadowRenderer = null;
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    boolean isInitialized() {
        return shadowRenderer != null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        // column holds the row index and row holds the column index. Example with 3 columns and 7
        // items: rowCount is 2 and the remainder is 1, so lastRow is 2. Position 6 gives column 2
        // and row 0, so it gets the edge offsets on its left and bottom.
        final int column = itemPosition / this.columns;
        final int row = itemPosition % this.columns;

        final int itemCount = parent.getAdapter().getItemCount();
        final int rowCount = itemCount / this.columns;
        // A full last row subtracts one, so 6 items in 3 columns give lastRow 1.
        final int lastRow = rowCount - ((itemCount % this.columns != 0) ? 0 : 1);

        int top = spacing;
        int bottom = spacing;
        if (column == 0) { //first row
            top = verticalEdgeSpacing;
            if (lastRow == 0) { //a single row
                bottom = verticalEdgeSpacing;
            }
        } else if (column == lastRow) { //last row
            bottom = verticalEdgeSpacing;
        }

        int left = spacing;
        int right = spacing;
        if (row == 0) { //first column
            left = edgeSpacing;
            if (this.columns == 1) { //a single column
                right = edgeSpacing;
            }
        } else if (row == this.columns - 1) { //last column
            right = edgeSpacing;
        }

        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int parentWidth = parent.getWidth();
        // Nothing is drawn before init, after releaseResources, or while the parent has no width.
        if (this.shadowRenderer == null || parentWidth <= 0) {
            return;
        }

        int shadowSize = (int) this.shadowSize;

        int childCount = parent.getChildCount();

        int parentTopVisible = parent.getScrollY();
        int parentBottomVisible = parentTopVisible + parent.getHeight();

        // The visible window is widened by the shadow size on both sides, so tiles just outside it
        // still draw the shadow that reaches in.
        parentTopVisible -= this.shadowSize;
        parentBottomVisible += shadowSize;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int childTop = child.getTop();
            int childBottom = child.getBottom();

            if (childTop > parentBottomVisible || childBottom < parentTopVisible) {
                continue;
            }

            int childWidth = child.getWidth();
            int childHeight = child.getHeight();

            Bitmap bitmap = bitmapCache != null ? bitmapCache.get() : null; //valid null
            // Rebuilt only when the soft reference was cleared or this child's size differs from
            // the cached size.
            if (bitmap == null || cachedWidth != childWidth || cachedHeight != childHeight) {
                Bitmap localBitmap = Bitmap.createBitmap(childWidth, childHeight, Bitmap.Config.RGB_565);
                Canvas localCanvas = new Canvas(localBitmap);
                localCanvas.drawColor(backgroundColor);

                // The source bitmap is only an input and is recycled once the shadow bitmap
                // exists.
                bitmap = shadowRenderer.makeShadowAndOffset(localBitmap, this.shadowSize, backgroundColor);
                localBitmap.recycle();

                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                RectF rect = new RectF();
                // Clears a rectangle inset by the shadow size on every side, with cornerRadius
                // corners, leaving the shadow around the area the tile covers.
                rect.set(this.shadowSize, this.shadowSize, bitmap.getWidth() - this.shadowSize, bitmap.getHeight() - this.shadowSize);
                localCanvas = new Canvas(bitmap);
                localCanvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, paint);

                bitmapCache = new SoftReference<>(bitmap);
                this.cachedWidth = childWidth;
                this.cachedHeight = childHeight;
            }
            // Drawn up and left by the shadow size, so the cleared rectangle starts at the child's
            // top-left corner.
            c.drawBitmap(bitmap,
                    child.getLeft() - this.shadowSize,
                    child.getTop() - this.shadowSize, this.paint);
        }
    }

}
