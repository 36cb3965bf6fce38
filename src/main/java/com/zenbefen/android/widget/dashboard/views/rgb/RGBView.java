/*
 * A color picker panel: an image fitted into the view serves as the color field, and a round
 * handle follows the finger. Within an inner rectangle, x maps to hue from 0 to 360 and y maps to
 * HSV value from 1 at the top to 0 at the bottom, with saturation always 1. Touching the small
 * white dot near the panel's top-left corner selects opaque white. A gesture detector handles
 * taps, long presses and the start of a drag, while onTouchEvent moves the handle and ends the
 * drag. Every update recomputes the color and reports it through onColorChanged; onColorSelected
 * follows a tap or the end of a drag. onLayout recomputes the geometry and drops the cached mask
 * and shadow bitmaps so the next draw rebuilds them at the new size.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.GraphicsUtils.ShadowHelper;

public class RGBView extends View {

    // Configurable parameters.
    private float handleRadius;
    private float whiteDotRadius;
    private float handleShadowSize;
    private Paint strokePaint;
    private Paint whiteDotPaint;
    private Paint whiteDotRingPaint;

    private Paint colorPaint;
    private Paint layerPaint;
    private Paint handlePaint;
    private Paint handleFillPaint;
    private Paint maskPaint;

    // Variable used with gesture and touch events.
    private float radius;
    /**
     * Centre of the white dot, set in onLayout at the bounds corner offset by stroke width plus
     * handle radius.
     */
    private float centerX;
    private float centerY;
    /**
     * MIN_VALUE stands for "no position yet". drawHandle clamps it, so such a handle appears at
     * the inner rectangle's left edge until updateHandlePosition or a touch sets real coordinates.
     */
    private int touchX = Integer.MIN_VALUE;
    private int touchY;
    /**
     * True while a drag owns the touch stream. It makes ACTION_MOVE move the handle, keeps parents
     * from intercepting, and makes setColor do nothing.
     */
    private boolean dragging = false;
    /**
     * HSV value of the current color; drawHandle turns it into the handle fill alpha.
     */
    private float brightness = 1f;
    private GestureDetectorCompat gestureDetector;
    private ShadowHelper shadowRenderer;
    private OnColorChangedListener colorChangedListener;

    private RectF innerRect = new RectF();
    private RectF bounds = new RectF();
    private Bitmap colorBitmap;
    private Rect colorBitmapRect;
    private Bitmap outlineBitmap;
    private Rect outlineRect;
    private Rect maskRect = new Rect();
    private Bitmap maskBitmap;
    private Bitmap shadowBitmap;
    private RectF maskDrawRect = new RectF();

    /**
     * selectedColorInternal is what listeners receive and what is saved with the view state;
     * colorValue fills the handle. Every assignment in this class gives both the same value.
     */
    private int selectedColorInternal;
    private int colorValue;

    /**
     * Working HSV triple shared by updateColorFromPoint, setColorInternal and
     * updateHandlePosition: hue in degrees, saturation and value between 0 and 1.
     */
    private float[] hsv = new float[]{1.0f, 1.0f, 1.0f};

    /**
     * onColorChanged fires on every color update during a touch, and from setColorInternal when
     * notify is true. onColorSelected fires after a single tap and when a drag ends.
     */
    public interface OnColorChangedListener {
        void onColorSelected(RGBView view, int color);

        void onColorChanged(RGBView view, int color);
    }

    public RGBView(Context context) {
        super(context);
        selectedColorInternal = 0xff000000;
        colorValue = 0xff000000;
        radius = 0.0f;
        init();
    }

    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColorInternal = 0xff000000;
        colorValue = 0xff000000;
        radius = 0.0f;
        init();
    }

    public RGBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedColorInternal = 0xff000000;
        colorValue = 0xff000000;
        radius = 0.0f;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow releases the helper, so a view that is attached again gets a new
        // one before getShadowGradient can use it.
        if (shadowRenderer != null && shadowRenderer.isReleased()) {
            shadowRenderer = new ShadowHelper(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shadowRenderer.release();
    }

    private void init() {
        setClickable(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, isInEditMode() ? null : new Paint(Paint.ANTI_ALIAS_FLAG));

        gestureDetector = new GestureDetectorCompat(getContext(),
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // A drag starts only if the press lands within handleRadius of the current
                        // handle in both axes. Every other press still returns true, so the
                        // detector keeps following the gesture and can report a tap or a long
                        // press.
                        if (isWithinTouchSlop(e.getX(), e.getY())) {
                            touchX = (int) e.getX();
                            touchY = (int) e.getY();
                            // Keeps a scrolling parent from taking the gesture over once the
                            // handle is grabbed.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            dragging = true;
                        }
                        return true;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        touchX = (int) e.getX();
                        touchY = (int) e.getY();
                        // A tap moves the handle straight to the tapped point; a tap on the white
                        // dot selects white.
                        updateColorFromPoint(touchX, touchY, isPointInHandle(e.getX(), e.getY()));
                        invalidate();
                        if (colorChangedListener != null) {
                            colorChangedListener.onColorSelected(RGBView.this, selectedColorInternal);
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                            float distanceY) {
                        // Scrolls are only consumed here; the handle itself is moved by the
                        // ACTION_MOVE branch of onTouchEvent.
                        if (dragging) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // A long press starts a drag from any point, even one outside the handle.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                        touchX = (int) e.getX();
                        touchY = (int) e.getY();
                        updateColorFromPoint(touchX, touchY, isPointInHandle(e.getX(), e.getY()));
                        invalidate();
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        return false;
                    }
                });

        // setClipToOutline exists only from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(false);
        }

        shadowRenderer = new ShadowHelper(getContext());

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStrokeWidth(1.0f);
        handleFillPaint = new Paint(handlePaint);

        Resources resources = getResources();
        radius = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        whiteDotRadius = resources.getDimension(AppResources.DimenIds.rgb_white_dot_radius);
        handleRadius = resources.getDimension(AppResources.DimenIds.rgb_handle_radius);
        handleShadowSize = resources.getDimension(AppResources.DimenIds.rgb_handle_shadow_size);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width also sets the handle size, the inner rectangle inset, the dot centre
        // and the shadow bitmap. After layout, a new width changes only the drawn ring until the
        // next size change runs onLayout again.
        strokePaint.setStrokeWidth(4.0f);

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint.setFilterBitmap(true);

        whiteDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteDotPaint.setStrokeWidth(1.0f);
        whiteDotPaint.setColor(0xffffffff);
        whiteDotPaint.setStyle(Paint.Style.FILL);

        whiteDotRingPaint = new Paint(whiteDotPaint);
        whiteDotRingPaint.setColor(0xC0404040);
        whiteDotRingPaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStrokeWidth(1.0f);
        maskPaint.setFilterBitmap(true);
        maskPaint.setStyle(Paint.Style.FILL);

        // colorPaint is copied before the SRC_IN mode is set, so it draws normally. Only maskPaint
        // composites against what is already in the layer.
        colorPaint = new Paint(maskPaint);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Besides being the panel background, this image's aspect ratio decides the bounds in
        // fitBitmap.
        colorBitmap = BitmapFactory.decodeResource(resources, AppResources.DrawableRes.img_zergba_color);
        colorBitmapRect = new Rect(0, 0, colorBitmap.getWidth(), colorBitmap.getHeight());
        outlineBitmap = BitmapFactory.decodeResource(resources, AppResources.DrawableRes.img_zergba_outline);
        outlineRect = new Rect(0, 0, outlineBitmap.getWidth(), outlineBitmap.getHeight());
    }

    public void setStrokeColor(final int color) {
        strokePaint.setColor(color);
        postInvalidate();
    }

    public void setStrokeWidth(final int width) {
        strokePaint.setStrokeWidth(width);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the measure mode is, so the view takes exactly the size
        // its parent offers.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The handle is drawn first, so the white dot stays visible on top of it.
        drawHandle(canvas);
        drawWhiteDot(canvas);
    }

    private void drawWhiteDot(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, whiteDotRadius, whiteDotPaint);
        canvas.drawCircle(centerX, centerY, whiteDotRadius, whiteDotRingPaint);
    }

    private void drawHandle(Canvas canvas) {
        float left = (float) touchX - handleRadius;
        float top = (float) touchY - handleRadius;
        float strokeW = strokePaint.getStrokeWidth();
        // Doubling and then shifting right by one yields handleRadius plus stroke, cut to an int.
        // For example, radius 12 and stroke 4 give 32 >> 1 = 16.
        int halfHandleWidth = (int) (2 * (handleRadius + strokeW)) >> 1;
        int halfHandleHeight = (int) (2 * (handleRadius + strokeW)) >> 1;

        // Constrain the handle to the inner panel
        float x = Math.max(innerRect.left - halfHandleWidth, Math.min(left, innerRect.right - halfHandleWidth));
        float y = Math.max(innerRect.top - halfHandleHeight, Math.min(top, innerRect.bottom - halfHandleHeight));
        // Draw the hue gradient

        handlePaint.setAlpha(255);
        canvas.drawBitmap(colorBitmap, colorBitmapRect, bounds, handlePaint);

        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setColor(colorValue);

        float handleCenterX = x + handleRadius;
        float handleCenterY = y + handleRadius;
        float rad = handleRadius;
        // The handle alpha follows brightness but never drops below 50. Brightness 0.1 gives 25,
        // which is raised to 50, so dark picks stay visible.
        int colorAlpha = (int) (255 * brightness);
        colorAlpha = colorAlpha < 50 ? 50 : colorAlpha;
        handlePaint.setAlpha(colorAlpha);

        // The top-left corner plus handleRadius plus stroke width gives the centre that matches
        // the clamping above.
        handleCenterX += strokeW;
        handleCenterY += strokeW;

        // Built lazily on the first draw after each layout, because onLayout recycles the old
        // bitmap.
        if (shadowBitmap == null) {
            shadowBitmap = getShadowGradient();
        }
        if (shadowBitmap != null) {
            canvas.drawBitmap(shadowBitmap, handleCenterX - shadowBitmap.getWidth() / 2,
                              handleCenterY - shadowBitmap.getHeight() / 2, handleFillPaint);
        }

        // Draw the handle circle
        canvas.drawCircle(handleCenterX, handleCenterY, rad, handlePaint);

        // saveLayer without save flags exists only from API 26; older versions need ALL_SAVE_FLAG.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
        } else {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
        }

        // In the offscreen layer the circle gives the shape. The mask drawn with SRC_IN then keeps
        // only the part of the outline image that falls inside the circle, and restore blends that
        // result over the handle.
        canvas.drawCircle(handleCenterX, handleCenterY, rad, colorPaint);

        // The mask is scaled to the current bounds once and reused until a layout change clears
        // it.
        if (maskBitmap == null) {
            maskBitmap = getMask();
            maskDrawRect.set(this.bounds);
            maskRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        }
        canvas.drawBitmap(maskBitmap, maskRect, maskDrawRect,
                          maskPaint);

        canvas.restore();

        // The stroke ring is drawn last so it stays crisp over the fill and the masked outline.
        canvas.drawCircle(handleCenterX, handleCenterY, rad, strokePaint);
    }

    /**
     * Scales the outline image to the size of the bounds. Bounds must be non-empty by then,
     * because Bitmap.createBitmap throws for a width or height of zero.
     */
    public Bitmap getMask(){
        Bitmap bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);


        RectF maskDestRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(outlineBitmap, outlineRect, maskDestRect, paint);

        return bitmap;
    }

    /**
     * Draws a solid disc of radius handleRadius plus stroke and turns it into a shadow through the
     * helper. It then clears a disc of handleRadius so only a ring outside the handle is left. For
     * example, radius 12 and stroke 4 give a 32 by 32 source bitmap holding a disc of radius 16.
     */
    private Bitmap getShadowGradient() {
        float strokeW = strokePaint.getStrokeWidth();
        final float radius = handleRadius + strokeW;
        int pad = (int)(radius * 2);
        final Bitmap b = Bitmap.createBitmap(pad, pad, Bitmap.Config.ARGB_8888);
        final Canvas cnv = new Canvas(b);
        cnv.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffAAAAAA);//reasonable shadow start
        cnv.drawCircle(radius, radius, radius, paint);

        final Bitmap shadow = shadowRenderer.makeShadowAndOffset(b, handleShadowSize, 0xC0404040);

        // clear the inner circle so only the shadow ring remains
        final Canvas shadowCanvas = new Canvas(shadow);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Centered on shadow's own size rather than pad.
        shadowCanvas.drawCircle(shadow.getWidth()/2, shadow.getHeight()/2, handleRadius, paint);

        return shadow;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is rebuilt only when size or position changed; otherwise the cached values and
        // bitmaps stay valid.
        if (changed) {
            float strokeW = strokePaint.getStrokeWidth();
            fitBitmap(bounds, right - left, bottom - top, colorBitmap);
            computeInnerRect(bounds, strokeW);
            float sizeS = strokeW + handleRadius;
            centerX = bounds.left + sizeS;
            centerY = bounds.top + sizeS;
            if (maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            if (shadowBitmap != null) {
                shadowBitmap.recycle();
                shadowBitmap = null;
            }
            // Places the handle again from the stored hsv, because hue and value map to pixels
            // through the new inner rectangle.
            updateHandlePosition();
            postInvalidate();
        }
    }

    /**
     * Fits the bitmap inside w by h while keeping its aspect ratio, centres it, then insets every
     * side by the shadow size. For example, a 400 by 200 view, a 100 by 100 bitmap and a shadow of
     * 6 give scale 2, a 200 by 200 area at x 100, and rect 106, 6, 294, 194.
     */
    private void fitBitmap(RectF rect, int w, int h, Bitmap bitmap) {
        float ww = w * 1.0f / bitmap.getWidth();
        float wh = h * 1.0f / bitmap.getHeight();
        float scale = Math.min(ww, wh);
        float canvasW = scale * bitmap.getWidth();
        float canvasH = scale * bitmap.getHeight();
        float x = (w - canvasW) / 2f;
        float y = (h - canvasH) / 2f;
        rect.left = x + handleShadowSize;
        rect.top = y + handleShadowSize;
        rect.right = w - x - handleShadowSize;
        rect.bottom = h - y - handleShadowSize;
    }

    /**
     * The inset equals the handle's outer radius, cut to an int, so a handle centred on any inner
     * edge still lies within bounds.
     */
    private void computeInnerRect(RectF rect, float strokeW) {
        final int sWidth = (int) (handleRadius + strokeW);
        innerRect.set(rect.left + sWidth, rect.top + sWidth, rect.right - sWidth,
                      rect.bottom - sWidth);
    }

    /**
     * Returns the radius in pixels.
     */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float r) {
        if (r != radius) {
            radius = r;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches and returns false, so the event can go elsewhere.
        if (!isEnabled()) {
            return false;
        }
        // The detector sees each event first, so onDown can set dragging before the ACTION_MOVE
        // branch below runs.
        boolean res = gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onColorSelected fires here only after a drag; taps already reported in
                // onSingleTapUp.
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    dragging = false;
                    if (colorChangedListener != null) {
                        colorChangedListener.onColorSelected(this, selectedColorInternal);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    updateColorFromPoint(touchX, touchY, isPointInHandle(event.getX(), event.getY()));
                    invalidate();
                }
                break;
        }
        return res;
    }

    protected void updateColorFromPoint(int px, int py, boolean pointInHandle) {
        // Clamping to the inner rectangle keeps the hue within 0 to 360 and the value within 0 to
        // 1.
        int tx = (int) Math.max(innerRect.left, Math.min(px, innerRect.right));
        int ty = (int) Math.max(innerRect.top, Math.min(py, innerRect.bottom));

        final float hue = hueFromX(tx);
        hsv[0] = hue;
        hsv[1] = 1.0f;
        brightness = valueFromY(ty);
        hsv[2] = brightness;

        // Alpha follows the value, so darker picks are also more transparent: value 0.5 gives
        // alpha 127.
        int alpha = (int) (255 * hsv[2]);

        selectedColorInternal = Color.HSVToColor(alpha, hsv);
        colorValue = Color.HSVToColor(alpha, hsv);

        // On the white dot the computed color is replaced by opaque white, and listeners still get
        // notified.
        if (pointInHandle) {
            selectedColorInternal = 0xffffffff;
            colorValue = 0xffffffff;
        }

        notifyColorChanged(selectedColorInternal);
    }

    private boolean isPointInHandle(float x, float y) {
        // Clamps the point into the inner rectangle. The subtraction and the later addition of the
        // inner left and top cancel out, so this compares the clamped point's distance from the
        // white dot centre with whiteDotRadius.
        float centerX = Math.max(innerRect.left, Math.min(x, innerRect.right));
        float centerY = Math.max(innerRect.top, Math.min(y, innerRect.bottom));
        centerX -= innerRect.left;
        centerY -= innerRect.top;
        return Math.pow(centerX - this.centerX + innerRect.left, 2) + Math
                .pow(centerY - this.centerY + innerRect.top, 2) <= Math.pow(whiteDotRadius, 2);
    }

    private boolean isWithinTouchSlop(float x, float y) {
        // Compares with the current handle position, clamped the same way as in drawing, inside a
        // square of plus or minus handleRadius.
        int tx = (int) Math.max(innerRect.left, Math.min(touchX, innerRect.right));
        int ty = (int) Math.max(innerRect.top, Math.min(touchY, innerRect.bottom));
        return Math.abs(y - ty) < handleRadius && Math.abs(x - tx) < handleRadius;
    }

    protected void notifyColorChanged(int color) {
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(this, color);
        }
    }

    public int getSelectedColor() {
        return selectedColorInternal;
    }

    /**
     * Ignored during a drag so the finger keeps control. No listener is notified.
     */
    public void setColor(int color) {
        if (dragging) {
            return;
        }
        setColorInternal(color, true, false);
    }

    protected void setColorInternal(int color, boolean updatePosition, boolean notify) {
        // colorToHSV also overwrites saturation, but the handle position uses only hue and value.
        Color.colorToHSV(color, hsv);
        brightness = hsv[2];
        if (updatePosition) {
            updateHandlePosition();
        }
        selectedColorInternal = color;
        colorValue = color;
        postInvalidate();
        if (notify) {
            notifyColorChanged(selectedColorInternal);
        }
    }

    private void updateHandlePosition() {
        // Before the first layout the inner rectangle is empty. The old coordinates are kept, and
        // onLayout calls this again once the sizes are known.
        if (innerRect.width() == 0 || innerRect.height() == 0) {
            return;
        }
        touchX = xFromHue(hsv[0]);
        touchY = yFromValue(hsv[2]);

        // Pure white, with hue 0, saturation 0 and value 1, puts the handle at handleRadius plus
        // stroke from the view origin; drawing clamps that to the corner next to the white dot.
        if ((Float.compare(hsv[0], 0.0f) == 0) && (Float.compare(hsv[1], 0.0f) == 0) && (Float
                .compare(hsv[2], 1.0f) == 0)) {
            touchX = (int) (handleRadius + strokePaint.getStrokeWidth());
            touchY = (int) (handleRadius + strokePaint.getStrokeWidth());
        } else {
            // Any other color whose position hits the dot, for example value 1 with a hue just
            // above 0, is moved to the right edge, where hue 360 gives the same color. A later tap
            // there then does not read as white.
            if (isPointInHandle(touchX, touchY)) {
                touchX = (int) innerRect.right;
            }
        }
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return colorChangedListener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    /**
     * Converts an x-coordinate on the panel into a hue value.
     */
    private float hueFromX(float x) {
        // Only a raw x of exactly 0 returns 1. Otherwise the offset across the inner width maps to
        // 0 to 360 degrees: an offset of 50 on a width of 200 gives 90.
        float dx = x - innerRect.left;
        if (x == 0) {
            return 1f;
        }
        return dx / innerRect.width() * 360.0f;
    }

    /**
     * Inverse of hueFromX().
     */
    private int xFromHue(float h) {
        // Hue 0 goes to the right edge, hue 360, not the left one, so it does not land on the
        // white dot.
        if (h == 0.0f) {
            return (int) innerRect.right;
        } else {
            return (int) (innerRect.left + h * innerRect.width() / 360f);
        }
    }

    /**
     * Converts a y-coordinate on the panel into a Value value.
     */
    private float valueFromY(float y) {
        // The top edge gives 1 and the bottom edge 0; a point halfway down gives 0.5.
        return 1.0f - (y - innerRect.top) / innerRect.height();
    }

    /**
     * Inverse of valueFromY().
     */
    private int yFromValue(float v) {
        // Value 1 maps to the top edge and 0 to the bottom edge, cut to an int.
        float v2 = v * innerRect.height();
        return (int) (innerRect.bottom - v2);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedColor = selectedColorInternal;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring recomputes hsv and the handle position without notifying listeners.
        setColorInternal(ss.selectedColor, true, false);
    }

    private static class SavedState extends BaseSavedState {

        int selectedColor;
        boolean dragging;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them.
         */
        private SavedState(Parcel in) {
            super(in);
            selectedColor = in.readInt();
            dragging = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedColor);
            out.writeInt(dragging ? 1 : 0);
        }

        /**
         * Android requires this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
