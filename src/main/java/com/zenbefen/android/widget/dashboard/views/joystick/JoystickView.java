/*
 * Draws an on-screen joystick whose handle follows one tracked pointer, is clamped to a circle,
 * and is reported to a JoystickListener as integers within the movement ranges. Touch events set
 * offsetX and offsetY, the handle's pixel offsets from the view center. handleMove and
 * dispatchMove pass them through updateOffset (grab point and circle clamp) and computeValues
 * (scaling to ranges) before notifying. computeSizes, run on layout and on size-level changes,
 * sets the radii and the maxDistance that the touch, value and draw code all rely on. On release
 * an animation slides the handle back to center, and onDraw rotates the canvas with the screen
 * orientation while keeping the handle under the finger.
 */
package com.zenbefen.android.widget.dashboard.views.joystick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.OrientationUtils;

public class JoystickView extends View {

    private final static int GRADIENT_LIGHT_COLOR = Color.parseColor("#4dffffff");
    private final static int GRADIENT_DARK_COLOR = Color.parseColor("#4d818181");

    /**
     * Default value range: a handle at maxDistance reports 10 on the X axis.
     */
    private final static float DEFAULT_MOVEMENT_RANGE = 10.0f;
    /**
     * Default minimum change of offset, in pixels, before a non-forced move is reported.
     */
    private final static float DEFAULT_MOVE_RESOLUTION = 0.5f;

    //horizontal movement only
    private final static int LR_ORIENTATION = 1;
    //vertical movement only
    private final static int UD_ORIENTATION = 2;

    /**
     * Last size level passed to setSizeLevel; it chooses the padding.
     */
    private int sizeLevel;

    private int handleRadius;
    private int radius;
    private int strokeRadius;
    private int dotRadius;
    /**
     * Farthest the handle center may move from the view center, in pixels.
     */
    private int maxDistance;
    private int paddingPx;

    private int centerX;
    private int centerY;

    private int viewSize;
    private boolean yAxisInverted;
    private boolean xAxisInverted;

    /**
     * Offsets at the last listener notification, compared in dispatchMove against moveResolution.
     */
    private float lastNotifiedY;
    private float lastNotifiedX;

    /**
     * Handle center relative to the view center in pixels, in unrotated touch coordinates; the
     * handle is at rest when both are zero.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Where inside the handle the finger landed, relative to the handle center, so dragging keeps
     * that grab point rather than snapping the handle under the finger.
     */
    private float touchOffsetXValue = 0;
    private float touchOffsetYValue = 0;

    /**
     * Integer outputs last computed by computeValues and sent to the listener.
     */
    private int valueX;
    private int valueY;

    /**
     * Id of the pointer driving the handle, or -1 when none is tracked.
     */
    private int pointerId = -1;

    private float moveResolution;

    /**
     * Output range per axis. initialize sets only the X range, so Y stays 0 until
     * setMovementRangeY is called.
     */
    private float movementRangeX;
    private float movementRangeY;

    private int handleColor = Color.WHITE;
    private Paint defaultHandlePaint;

    private Paint backgroundPaint;
    private Paint backgroundStrokePaint;

    private Paint handlePaint;
    private Paint handleStrokePaint;

    private Paint shadowPaint;

    private Drawable handleDrawable;
    private Drawable backgroundDrawable;

    /**
     * Handle bitmaps built lazily in onDraw at the current handleRadius. computeSizes recycles and
     * drops them when the radius changes.
     */
    private Bitmap innerGradientBitmap;
    private Bitmap shadowBitmap;

    private JoystickListener moveListener;

    private JoystickStyle style;

    private boolean autoReturnToCenter;

    /**
     * Running return-to-center animation, or null. Its end listener compares the finished set
     * against this field to tell completion from cancellation.
     */
    private AnimatorSet returnAnimation;

    /**
     * 0 allows movement on both axes, while LR_ORIENTATION or UD_ORIENTATION lock the other axis.
     */
    private int orientation = 0;

    /**
     * Device rotation, used by onDraw and setPosition to map between touch offsets and drawn or
     * reported positions.
     */
    private OrientationUtils.ScreenOrientation screenOrientation = OrientationUtils.ScreenOrientation.UNKNOWN;

    public JoystickView(Context context) {
        super(context);
        initialize();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        setFocusable(true);

        Context context = getContext();

        paddingPx = DimensionUtils.dipToPixel(12.0f, context);

        backgroundDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.wdgt_joystick_bg);
        handleDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.wdgt_joystick_handler);

        defaultHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultHandlePaint.setColor(Color.WHITE);
        defaultHandlePaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        backgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundStrokePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);

        handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleStrokePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);

        // Touch state keeps its field defaults. The Y axis starts inverted, so computeValues keeps
        // the screen sign for Y, with down positive.
        setMovementRangeX(DEFAULT_MOVEMENT_RANGE);
        setMoveResolution(DEFAULT_MOVE_RESOLUTION);

        setYAxisInverted(true);
        setXAxisInverted(false);

        setAutoReturnToCenter(true);
    }

    public void setSizeLevel(int level, int sizeLevel) {
        if (this.sizeLevel != sizeLevel) {
            // Size levels below 4 get 4 dp padding and the rest 12 dp, the same as the value set
            // in initialize.
            if (sizeLevel < 4) {
                this.paddingPx = DimensionUtils.dipToPixel(4.0f, getContext());
            } else {
                this.paddingPx = DimensionUtils.dipToPixel(12.0f, getContext());
            }
            this.sizeLevel = sizeLevel;

            // The radii depend on paddingPx, so they are recomputed before redrawing.
            computeSizes();
            invalidate();
        }
    }

    public void applyStyle(AppTheme appTheme, JoystickStyle joystickStyle) {
        this.style = joystickStyle;
        Context context = getContext();

        // A null style makes onDraw use the drawable images. The drawables are reloaded because
        // setOrientation may have replaced the background.
        if (joystickStyle == null) {
            backgroundDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.wdgt_joystick_bg);
            handleDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.wdgt_joystick_handler);
        } else {
            backgroundPaint.setColor(appTheme.parseColor(joystickStyle.getBackgroundColor()));
            // setAlpha must follow setColor, which overwrites alpha with the color's own. A style
            // alpha of 0.5 becomes 127.
            backgroundPaint.setAlpha((int) (joystickStyle.getBackgroundAlpha() * 255));

            backgroundStrokePaint.setColor(appTheme.parseColor(joystickStyle.getBackgroundStrokeColor()));
            backgroundStrokePaint.setStrokeWidth(DimensionUtils.dipToPixel(joystickStyle.getBackgroundStrokeWidth(), context));
            backgroundStrokePaint.setAlpha((int) (joystickStyle.getBackgroundStrokeAlpha() * 255));

            handleStrokePaint.setColor(appTheme.parseColor(joystickStyle.getHandleStrokeColor()));
            handleStrokePaint.setStrokeWidth(DimensionUtils.dipToPixel(joystickStyle.getHandleStrokeWidth(), context));
        }

        invalidate();
    }

    public int getHandleColor() {
        return handleColor;
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        handlePaint.setColor(handleColor);
        // Both paints share the color: defaultHandlePaint draws the dot in drawable mode, and
        // handlePaint draws the handle in styled mode.
        defaultHandlePaint.setColor(handleColor);
        invalidate();
    }

    public void setOrientation(int orientation) {
        // The drawable is reloaded only on a change, and unknown values fall back to the default
        // round background.
        if (this.orientation != orientation) {
            int bgRes = AppResources.DrawableRes.wdgt_joystick_bg;
            if (orientation == UD_ORIENTATION) {
                bgRes = AppResources.DrawableRes.wdgt_joystick_vert_bg;
            } else if (orientation == LR_ORIENTATION) {
                bgRes = AppResources.DrawableRes.wdgt_joystick_hor_bg;
            }

            backgroundDrawable = ContextCompat.getDrawable(getContext(), bgRes);
        }
        this.orientation = orientation;
    }

    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }

    public void setXAxisInverted(boolean xAxisInverted) {
        this.xAxisInverted = xAxisInverted;
    }

    public float getMovementRangeX() {
        return movementRangeX;
    }

    public void setMovementRangeX(float movementRangeX) {
        this.movementRangeX = movementRangeX;
    }

    public float getMovementRangeY() {
        return movementRangeY;
    }

    public void setMovementRangeY(float movementRangeY) {
        this.movementRangeY = movementRangeY;
    }

    public void setMoveResolution(float resolution) {
        this.moveResolution = resolution;
    }

    public void setOnJostickMovedListener(JoystickListener listener) {
        this.moveListener = listener;
    }

    public JoystickListener getOnJostickMoveListener() {
        return moveListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec), measureDimension(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeSizes();
    }

    private void computeSizes() {
        viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight()); //View assumes as 1:1
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        // Example: a 200x200 view with paddingPx 12 gives radius 88. strokeRadius pulls the stroke
        // inward by half its width so that it stays within radius.
        radius = (viewSize / 2) - paddingPx;
        strokeRadius = (int) (radius - backgroundStrokePaint.getStrokeWidth() / 2);

        // The handle radius is 30% of viewSize. Bitmaps sized for an old radius are recycled so
        // that onDraw rebuilds them.
        int handleRad = Math.round(viewSize * 0.3f);
        if (handleRad != handleRadius) {
            if (innerGradientBitmap != null) {
                innerGradientBitmap.recycle();
            }
            innerGradientBitmap = null;

            if (shadowBitmap != null) {
                shadowBitmap.recycle();
            }
            shadowBitmap = null;
        }
        handleRadius = handleRad;

        dotRadius = Math.round(viewSize * 0.025f);

        // Example: a 200x200 view gives handleRadius 60, offset 70 and maxDistance 100 - 70 = 30
        // pixels of travel, with dotRadius 5.
        final int offset = handleRadius * 7 / 6;
        maxDistance = Math.min(centerX, centerY) - offset; //max distance could travel
    }

    private int measureDimension(int spec) {
        final int mode = MeasureSpec.getMode(spec);
        final int size = MeasureSpec.getSize(spec);
        int result;

        // UNSPECIFIED gives 200 pixels, while EXACTLY and AT_MOST both take the offered size.
        if (mode == MeasureSpec.UNSPECIFIED) {
            //Be whatever you want
            result = 200;
        } else {
            result = size;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is sized before the first computeSizes, and a zero radius would make
        // createBitmap fail on a 0x0 bitmap.
        if (handleRadius == 0) {
            return;
        }
        canvas.save();

        int drawAngle = 0;
        float drawOffsetX = 0;
        float drawOffsetY = 0;
        // The canvas is rotated by drawAngle, so the offset is pre-rotated the other way. In
        // LANDSCAPE, drawing at (offsetY, -offsetX) and rotating 90 degrees lands the handle at
        // (offsetX, offsetY) on screen, under the finger, while the background turns with the
        // device.
        switch (screenOrientation) {
            case REVERSED_PORTRAIT: {
                drawOffsetX = -offsetX + centerX;
                drawOffsetY = -offsetY + centerY;
                drawAngle = 180;
                break;
            }
            case LANDSCAPE: {
                drawOffsetX = offsetY + centerX;
                drawOffsetY = -offsetX + centerY;
                drawAngle = 90;
                break;
            }
            case REVERSED_LANDSCAPE: {
                drawOffsetX = -offsetY + centerX;
                drawOffsetY = offsetX + centerY;
                drawAngle = 270;
                break;
            }
            default: {
                drawOffsetX = offsetX + centerX;
                drawOffsetY = offsetY + centerY;
            }
        }

        if (drawAngle > 0) {
            canvas.rotate(drawAngle, centerX, centerY);
        }

        // Without a style the images are drawn; with one, circles and cached gradient bitmaps are
        // drawn.
        if (style == null) {
            //Draw main drawable
            backgroundDrawable.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            backgroundDrawable.draw(canvas);

            //Draw handle
            handleDrawable.setBounds((int) drawOffsetX - handleRadius,
                    (int) drawOffsetY - handleRadius,
                    (int) drawOffsetX + handleRadius,
                    (int) drawOffsetY + handleRadius);
            handleDrawable.draw(canvas);

            //Draw dot
            canvas.drawCircle(drawOffsetX, drawOffsetY, dotRadius, defaultHandlePaint);
        } else {
            //Draw background
            canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
            canvas.drawCircle(centerX, centerY, strokeRadius, backgroundStrokePaint);

            //Draw shadow
            if (shadowBitmap == null) {
                shadowBitmap = getShadowGradient();
            }
            // The shadow bitmap is shifted down a quarter radius from the handle, so it shows
            // below the handle's lower edge.
            canvas.drawBitmap(shadowBitmap, drawOffsetX - handleRadius, drawOffsetY - handleRadius * 3 / 4, handlePaint);

            //Draw handle
            canvas.drawCircle(drawOffsetX, drawOffsetY, handleRadius, handlePaint);

            // The light-to-dark overlay is drawn over the solid handle fill, and the stroke is
            // drawn last on top.
            if (innerGradientBitmap == null) {
                innerGradientBitmap = getInnerGradient();
            }

            //Draw gradient
            canvas.drawBitmap(innerGradientBitmap, drawOffsetX - handleRadius, drawOffsetY - handleRadius, handlePaint);

            //Draw stroke
            canvas.drawCircle(drawOffsetX, drawOffsetY, handleRadius, handleStrokePaint);
        }

        canvas.restore();
    }

    /**
     * Builds a handle-sized bitmap holding a disc that fades from black at the center to
     * transparent at the edge. RadialGradient needs a positive radius, hence the guard.
     */
    private Bitmap getShadowGradient() {
        int diameter = handleRadius * 2;

        Paint p = new Paint();
        if (handleRadius > 0) {
            RadialGradient gradient = new RadialGradient(handleRadius, handleRadius, handleRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            p.setDither(true);
            p.setShader(gradient);
        }

        Bitmap b = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawCircle(handleRadius, handleRadius, handleRadius, p);
        return b;
    }

    /**
     * Same as getShadowGradient, but fading between the two translucent gradient colors, for
     * shading over the handle fill.
     */
    private Bitmap getInnerGradient() {
        int diameter = handleRadius * 2;

        Paint p = new Paint();
        if (handleRadius > 0) {
            RadialGradient gradient = new RadialGradient(handleRadius, handleRadius, handleRadius, GRADIENT_LIGHT_COLOR, GRADIENT_DARK_COLOR, Shader.TileMode.CLAMP);
            p.setDither(true);
            p.setShader(gradient);
        }

        Bitmap b = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawCircle(handleRadius, handleRadius, handleRadius, p);
        return b;
    }

    /**
     * Subtracts the grab point, except on a locked axis, then pulls the offset back onto the
     * circle of radius maxDistance, keeping its direction. Example: maxDistance 30 and offset (36,
     * 48), at distance 60, become (18, 24).
     */
    private void updateOffset() {
        if (orientation != UD_ORIENTATION) {
            offsetX -= touchOffsetXValue;
        }
        if (orientation != LR_ORIENTATION) {
            offsetY -= touchOffsetYValue;
        }

        final double distance = Math.sqrt((offsetX * offsetX) + (offsetY * offsetY));
        if (distance > maxDistance) {
            offsetX = (int) ((offsetX / distance) * maxDistance);
            offsetY = (int) ((offsetY / distance) * maxDistance);
        }
    }

    public void setPointerId(int id) {
        this.pointerId = id;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // Tracking starts only when no pointer is tracked and the touch falls in the square
            // around the current handle. Returning false otherwise lets the rest of the gesture go
            // elsewhere.
            case MotionEvent.ACTION_DOWN: {
                if (pointerId == -1) {
                    final int x = (int) ev.getX();
                    final int y = (int) ev.getY();

                    final float cPX = x - centerX - offsetX;
                    final float cPY = y - centerY - offsetY;

                    if (Math.abs(cPX) > handleRadius || Math.abs(cPY) > handleRadius) {
                        setPointerId(-1);
                        return false;
                    }

                    // Touches outside the view's width are not accepted, even when they
                    // hit the handle square.
                    if (x < 0 || x >= getWidth()) {
                        break;
                    }
                    cancelReturnAnimation();
                    // Kept so that updateOffset subtracts it on every move. Touching 10 px right
                    // of the handle center keeps that 10 px gap while dragging.
                    touchOffsetXValue = cPX;
                    touchOffsetYValue = cPY;

                    setPointerId(ev.getPointerId(0));

                    // Keeps scrolling parents from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                return handleMove(ev);
            }

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            // Releases the parent's hold. With a tracked pointer, the handle returns to center if
            // auto return is on, and tracking ends.
            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                if (pointerId != -1) {
                    returnToCenter();
                    setPointerId(-1);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (pointerId == -1) {
                    // The index of the new pointer is packed into the action bits.
                    int pointIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (pointIndex >= ev.getPointerCount()) {
                        break;
                    }
                    final int id = ev.getPointerId(pointIndex);
                    final int x = (int) ev.getX(pointIndex);
                    final int y = (int) ev.getY(pointIndex);

                    final float cPX = x - centerX - offsetX;
                    final float cPY = y - centerY - offsetY;

                    if (Math.abs(cPX) > handleRadius || Math.abs(cPY) > handleRadius) {
                        setPointerId(-1);
                        return false;
                    }

                    if (x < 0 || x >= getWidth()) {
                        break;
                    }
                    cancelReturnAnimation();
                    touchOffsetXValue = cPX;
                    touchOffsetYValue = cPY;

                    setPointerId(id);

                    getParent().requestDisallowInterceptTouchEvent(true);

                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);

                if (pointerId != -1) {
                    int pointIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // Only the lift of the tracked pointer releases the handle; other fingers are
                    // ignored.
                    if (pointIndex < ev.getPointerCount() && ev.getPointerId(pointIndex) == pointerId) {
                        returnToCenter();
                        setPointerId(-1);
                        return true;
                    }
                }
                break;
            }
        }

        return false;
    }

    private boolean handleMove(MotionEvent ev) {
        if (pointerId != -1) {
            // The absolute position becomes the new offset, and updateOffset then subtracts the
            // grab point and clamps.
            int pointerIndex = ev.findPointerIndex(pointerId);
            float x = ev.getX(pointerIndex);
            if (orientation != UD_ORIENTATION) {
                offsetX = x - centerX;
            }

            float y = ev.getY(pointerIndex);
            if (orientation != LR_ORIENTATION) {
                offsetY = y - centerY;
            }

            dispatchMove(false);

            invalidate();
            return true;
        }
        return false;
    }

    /**
     * With force set, the listener is notified on every call, which the return animation uses so
     * each frame reaches it. Otherwise it is notified only after either axis moved at least
     * moveResolution pixels since the last notification.
     */
    private void dispatchMove(boolean force) {
        updateOffset();
        computeValues();

        if (moveListener != null) {
            if (force) {
                lastNotifiedX = offsetX;
                lastNotifiedY = offsetY;
                moveListener.onMoved(this, valueX, valueY);
            } else {
                boolean differX = Math.abs(offsetX - lastNotifiedX) >= moveResolution;
                boolean differY = Math.abs(offsetY - lastNotifiedY) >= moveResolution;
                if (differX || differY) {
                    lastNotifiedX = offsetX;
                    lastNotifiedY = offsetY;
                    moveListener.onMoved(this, valueX, valueY);
                }
            }
        }
    }

    /**
     * Turns values in range units into pixel offsets, swapping or negating x and y for the screen
     * orientation. Example in the default orientation: x 5, range 10 and maxDistance 30 give
     * offsetX 15, while y is negated. Neither valueX/valueY nor the listener are updated.
     */
    public void setPosition(int x, int y) {
        switch (screenOrientation) {
            case REVERSED_PORTRAIT: {
                offsetX = Math.round(-x * maxDistance / movementRangeX);
                offsetY = Math.round(y * maxDistance / movementRangeY);
                break;
            }
            case LANDSCAPE: {
                offsetX = Math.round(y * maxDistance / movementRangeX);
                offsetY = Math.round(x * maxDistance / movementRangeY);
                break;
            }
            case REVERSED_LANDSCAPE: {
                offsetX = Math.round(-y * maxDistance / movementRangeX);
                offsetY = Math.round(-x * maxDistance / movementRangeY);
                break;
            }
            default: {
                offsetX = Math.round(x * maxDistance / movementRangeX);
                offsetY = Math.round(-y * maxDistance / movementRangeY);
            }
        }

        invalidate();
    }

    private void computeValues() {
        // Example: offsetX 15 with maxDistance 30 and range 10 gives 5. The axis flags then flip
        // signs, and the result is clamped to plus or minus the range; a negative range swaps the
        // bounds so the same clamp holds.
        int newX = Math.round(offsetX / maxDistance * movementRangeX);
        int newY = Math.round(offsetY / maxDistance * movementRangeY);

        if (!yAxisInverted) {
            newY *= -1;
        }

        if (xAxisInverted) {
            newX *= -1;
        }

        valueX = newX;
        valueY = newY;

        if (movementRangeX >= 0) {
            if (valueX < -movementRangeX) {
                valueX = (int) -movementRangeX;
            }
            if (valueX > movementRangeX) {
                valueX = (int) movementRangeX;
            }
        } else {
            if (valueX > -movementRangeX) {
                valueX = (int) -movementRangeX;
            }
            if (valueX < movementRangeX) {
                valueX = (int) movementRangeX;
            }
        }

        if (movementRangeY >= 0) {
            if (valueY < -movementRangeY) {
                valueY = (int) -movementRangeY;
            }
            if (valueY > movementRangeY) {
                valueY = (int) movementRangeY;
            }
        } else {
            if (valueY > -movementRangeY) {
                valueY = (int) -movementRangeY;
            }
            if (valueY < movementRangeY) {
                valueY = (int) movementRangeY;
            }
        }
    }

    /**
     * Does nothing when auto return is off, leaving the handle where it was released. Otherwise
     * the grab point is cleared so that updateOffset takes the animated offsets as they are. Both
     * axes then animate to 0 together over 200 ms, decelerating, and each frame forces a
     * notification. onReleased fires right after the start, and onReturnedToCenter only when this
     * set ends without being cancelled.
     */
    private void returnToCenter() {
        if (autoReturnToCenter) {
            touchOffsetYValue = 0;
            touchOffsetXValue = 0;

            ValueAnimator alphaXAnimation = ValueAnimator.ofFloat(offsetX, 0);
            alphaXAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offsetX = (float) animation.getAnimatedValue();

                    dispatchMove(true);
                    invalidate();
                }
            });

            ValueAnimator alphaYAnimation = ValueAnimator.ofFloat(offsetY, 0);
            alphaYAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offsetY = (float) animation.getAnimatedValue();

                    dispatchMove(true);
                    invalidate();
                }
            });

            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(alphaXAnimation, alphaYAnimation);
            animationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // cancelReturnAnimation clears the field before cancelling, so a cancelled set
                    // fails this check and skips onReturnedToCenter.
                    if (returnAnimation != animation) {
                        return;
                    }
                    returnAnimation = null;
                    if (moveListener != null) {
                        moveListener.onReturnedToCenter(JoystickView.this);
                    }
                }
            });
            animationSet.setDuration(200);
            animationSet.setInterpolator(new DecelerateInterpolator());
            returnAnimation = animationSet;
            animationSet.start();

            if (moveListener != null) {
                moveListener.onReleased(this);
            }
        }
    }

    /**
     * Called when a new touch grabs the handle, so the animation stops moving it. Clearing the
     * field first makes the end listener ignore this cancel.
     */
    private void cancelReturnAnimation() {
        if (returnAnimation != null) {
            AnimatorSet running = returnAnimation;
            returnAnimation = null;
            running.cancel();
        }
    }

    public OrientationUtils.ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Only redraws: offsets stay in touch coordinates, and onDraw maps them for the new rotation.
     */
    public void setScreenOrientation(OrientationUtils.ScreenOrientation orientation) {
        this.screenOrientation = orientation;
        invalidate();
    }

    /**
     * Centers the handle at once, without animation or a listener notification.
     */
    public void reset() {
        offsetX = 0;
        offsetY = 0;

        touchOffsetYValue = 0;
        touchOffsetXValue = 0;

        invalidate();
    }

}
