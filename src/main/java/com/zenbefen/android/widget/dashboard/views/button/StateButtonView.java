/*
 * Draws a circle or rounded-rectangle outline behind a text label, filled when selected, and turns
 * touches into selection changes reported to a listener. onMeasure computes the content bounds and
 * the item size and marks the size dirty. onDraw then derives the hit radius from them, and onDown
 * uses it to accept or reject a touch. In push mode the button is selected only while held;
 * otherwise each tap toggles it. The shown text comes from the selected and unselected labels or
 * from a value text, depending on the state flag. Colors, stroke and texts are saved through a
 * parcelable.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * View that displays 2-state button inside.
 */
public class StateButtonView extends FontSizeDependentTextView implements ThemeChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private GestureDetectorCompat gestureDetector;
    private OnSelectedChangedListener onSelectedChangedListener;

    private int style = 0; // 0 - circle, 1 - rectangle

    /**
     * Read only in onMeasure, where it decides the item size.
     */
    private int columns = 2;
    /**
     * Upper bound on the circle's diameter; the lower of this and the bounds height wins.
     */
    private float itemSize = 0;

    /**
     * When true, the text always follows the selection labels. When false, a non-empty valueText
     * is shown instead.
     */
    private boolean state;

    private int color;
    private int selectedColor;
    private int cornerRadius;
    /**
     * A negative value means the fixed cornerRadius is used.
     */
    private int cornerRadiusPercent;
    private String themeName;

    private int strokeWidth;

    private String unselectedText;
    private String selectedText;
    private String valueText;

    /**
     * Set only in onDraw, so until the first draw it is 0 and the circle hit test rejects every
     * touch.
     */
    private float hitRadius;
    private boolean sizeDirty;

    private boolean pushMode = true;

    public StateButtonView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setMaxLines(1);
        setFontSize(FontSize.LARGE);
        this.strokeWidth = DimensionUtils.dpToPx(1f, getContext());
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStyle(Paint.Style.FILL);

        // Calls super because this class's own background setters do nothing.
        super.setBackgroundColor(Color.TRANSPARENT);

        this.gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            // Records whether onShowPress fired for the current gesture, so onSingleTapUp does not
            // act on the same press twice.
            private boolean pressed = false;

            @Override
            public boolean onDown(MotionEvent e) {
                pressed = false;
                // If the touch misses the shape, onDown returns false. The detector then reports
                // the down as unhandled, and the view receives no further events of that gesture.
                if (style == 0) {
                    return isPointInCircle(e.getX(), e.getY());
                } else {
                    return isPointInBounds(e.getX(), e.getY());
                }
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // This runs once a press has been held briefly. In push mode, the parent is told
                // not to intercept, so a scrolling parent cannot take the gesture while the button
                // is held. The release happens in onTouchEvent.
                pressed = true;
                if (pushMode) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applySelected(true);
                } else {
                    applySelected(!isSelected());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pushMode) {
                    // A quick tap never reaches onShowPress. Push mode then flashes selected for
                    // 50 ms, so the listener receives true and then false.
                    if (!pressed) { //if  it was a single click
                        applySelected(true);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applySelected(false);
                            }
                        }, 50);
                    }
                } else {
                    // If onShowPress already toggled this press, the tap-up leaves the selection
                    // alone.
                    if (!pressed) { //if  it was a single click
                        applySelected(!isSelected());
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // With long press off, holding the button does not turn the gesture into a long press.
        this.gestureDetector.setIsLongpressEnabled(false);
        // Applies the current theme at construction and records its name, so a later call with the
        // same theme returns early.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ButtonStateSavedState ss = new ButtonStateSavedState(superState);

        //Saving paint color
        ss.color = this.color;
        //Saving stroke width
        ss.strokeWidth = this.strokeWidth;
        //Saving selected color
        ss.selectedColor = this.selectedColor;
        //Saving text
        ss.unselectedText = this.unselectedText;
        ss.selectedText = this.selectedText;
        ss.valueText = this.valueText;
        ss.state = this.state;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by this class's onSaveInstanceState.
        ButtonStateSavedState ss = (ButtonStateSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        //Restoring paint color
        this.color = ss.color;
        //Restoring stroke width
        this.strokeWidth = ss.strokeWidth;
        //Restoring selected color
        this.selectedColor = ss.selectedColor;

        // The paints are set again here because the restored color and stroke were written
        // straight to the fields, not through setColor.
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setColor(this.color);
        this.fillPaint.setColor(this.color);

        //Restoring text
        this.unselectedText = ss.unselectedText;
        this.selectedText = ss.selectedText;
        this.valueText = ss.valueText;

        // state is assigned before the three calls below, because each of them runs updateText and
        // needs the restored flag.
        this.state = ss.state;
        setLabels(unselectedText, selectedText);
        setValueText(valueText);
        setState(this.state);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only the text color follows the selection here. The label is swapped only when state is
        // true, so a shown value text stays in place.
        setTextColor(selected ? selectedColor : this.color);
        if (this.state) {
            setText(selected ? this.selectedText : this.unselectedText);
        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // TextUtils.equals treats the initial null themeName as different from any non-null name.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        this.themeName = appTheme.getName();

        ButtonStyle buttonStyle = appTheme.widget.button;

        this.strokeWidth = DimensionUtils.dpToPx(buttonStyle.getStroke(), getContext());
        this.cornerRadius = DimensionUtils.dpToPx(buttonStyle.getCornerRadius(), getContext());
        // Converted from dp to px like the stroke width.
        this.cornerRadiusPercent = buttonStyle.getCornerRadiusInPercent();

        this.strokePaint.setStrokeWidth(strokeWidth);
        this.selectedColor = appTheme.parseColor(buttonStyle.getTextSelectedColor());

        // The text size is refreshed after the text style is applied.
        ThemedTextView.applyStyle(this, appTheme, appTheme.getTextStyle(buttonStyle.getTextStyle()));
        updateTextSize();

        invalidate();
    }

    public String getThemeName() {
        return themeName;
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return onSelectedChangedListener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // bounds is the content area inside the padding, and onDraw may later shrink it
        // vertically.
        this.bounds.left = getPaddingLeft();
        this.bounds.top = getPaddingTop();
        this.bounds.right = getMeasuredWidth() - getPaddingRight();
        this.bounds.bottom = getMeasuredHeight() - getPaddingBottom();

        this.sizeDirty = true;

        // With columns 3, a measured width of 300 and paddings of 10 each, the integer math gives
        // 2*300/3 - 20 = 180. With columns 2 it is bounds.width(), which is 280 here. Math.max
        // turns columns below 2 into 2, which also avoids dividing by zero.
        if (columns == 2) {
            this.itemSize = bounds.width();
        } else {
            this.itemSize = 2 * getMeasuredWidth() / Math.max(this.columns, 2) - getPaddingLeft() - getPaddingRight();
        }
    }

    /**
     * This tests a square of half-side hitRadius around the center, so the circle's corners also
     * count as hits.
     */
    private boolean isPointInCircle(float x, float y) {
        return (Math.abs(bounds.centerY() - y) < hitRadius
                && Math.abs(bounds.centerX() - x) < hitRadius);
    }

    /**
     * A strict test, so touches exactly on an edge miss.
     */
    private boolean isPointInBounds(float x, float y) {
        return (x > bounds.left && x < bounds.right
                && y > bounds.top && y < bounds.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and passes nothing to the gesture detector.
        if (!isEnabled()) return false;

        // This runs before the detector sees the event. For a held press, ACTION_UP deselects here
        // and onSingleTapUp then does nothing, because pressed is true. For a quick tap, this
        // deselect finds nothing selected, and onSingleTapUp then flashes the selection.
        if ((event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) && pushMode) {
            if (isSelected()) applySelected(false);
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        if (sizeDirty) {
            // With an item size of 280, a bounds height of 100 and a stroke of 2, the radius is
            // 100/2 - 2 = 48. In rectangle style the bounds are then cut to 96 px tall around the
            // center, and the flag is cleared until the next measure. In circle style the radius
            // is recomputed on every draw.
            this.hitRadius = Math.min(itemSize, bounds.height()) / 2f - strokeWidth;
            if (style == 1) {
                float cY = bounds.centerY();
                bounds.top = cY - hitRadius;
                bounds.bottom = cY + hitRadius;
                sizeDirty = false;
            }
        }

        if (width > 0 && height > 0) {
            //Circle, filled when selected
            if (style == 0) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                        hitRadius, isSelected() ? fillPaint : strokePaint);
            } else if (style == 1) {
                int radius = cornerRadius;
                // With a bounds height of 96 and 50 percent, the radius is 48, which gives fully
                // rounded ends.
                if (cornerRadiusPercent >= 0) {
                    radius = (int) (bounds.height() * cornerRadiusPercent / 100f);
                }
                canvas.drawRoundRect(bounds, radius, radius, isSelected() ? fillPaint : strokePaint);
            }
        }
        // The shape is drawn first, so the text is painted on top of it.
        super.onDraw(canvas);
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Both paints change, but the text color picks up the new value only at the next
        // setSelected call.
        if (this.color != color) {
            this.color = color;
            this.strokePaint.setColor(color);
            this.fillPaint.setColor(color);
            invalidate();
        }
    }

    public int getStyle() {
        return this.style;
    }

    /**
     * @param style   0 - circle, 1 - rectangle
     * @param columns intended number of columns, can be 2+.
     */
    public void setStyleAndColumns(int style, int columns) {
        // The new column count takes effect at the next onMeasure, because itemSize is computed
        // only there.
        this.columns = columns;

        if (this.style != style) {
            this.style = style;
            invalidate();
        }
    }

    public void setLabels(String unselected, String selected) {
        this.unselectedText = unselected;
        this.selectedText = selected;
        updateText();
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        updateText();
    }

    public void setState(boolean state) {
        this.state = state;
        updateText();
    }

    /**
     * When state is false and valueText is empty, this falls back to the selection labels. When
     * state is false and valueText is non-empty, it shows valueText regardless of selection.
     */
    private void updateText() {
        if (state) {
            if (isSelected()) {
                setText(selectedText);
            } else {
                setText(unselectedText);
            }
        } else {
            if (TextUtils.isEmpty(valueText)) {
                if (isSelected()) {
                    setText(selectedText);
                } else {
                    setText(unselectedText);
                }
            } else {
                setText(valueText);
            }
        }
    }

    /**
     * The listener is called on every call, even when the selection did not change.
     */
    private void applySelected(boolean selected) {
        setSelected(selected);
        invalidate();

        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(selected);
        }
    }

    public interface OnSelectedChangedListener {
        void onSelectedChanged(boolean selected);
    }

    /**
     * This setter and the three below are empty, so any background set from outside is ignored.
     */
    @Override
    public void setBackground(Drawable drawable) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setBackgroundResource(int resId) {
    }

    static class ButtonStateSavedState extends BaseSavedState {

        /**
         * Both factory paths build the state from the parcel the same way; the class loader is not
         * used.
         */
        public static final android.os.Parcelable.ClassLoaderCreator<ButtonStateSavedState> CREATOR = new ClassLoaderCreator<ButtonStateSavedState>() {

            @Override
            public ButtonStateSavedState createFromParcel(Parcel in) {
                return readState(in);
            }

            @Override
            public ButtonStateSavedState createFromParcel(Parcel in, ClassLoader classLoader) {
                return readState(in, classLoader);
            }

            ButtonStateSavedState readState(Parcel in, ClassLoader classLoader) {
                return new ButtonStateSavedState(in);
            }

            ButtonStateSavedState readState(Parcel in) {
                return new ButtonStateSavedState(in);
            }

            @Override
            public ButtonStateSavedState[] newArray(int size) {
                return new ButtonStateSavedState[size];
            }
        };

        int color;
        int strokeWidth;
        int selectedColor;
        String unselectedText;
        String selectedText;
        String valueText;
        boolean state;

        ButtonStateSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The read order must match the write order in writeToParcel.
         */
        private ButtonStateSavedState(Parcel in) {
            super(in);
            this.color = in.readInt();
            this.strokeWidth = in.readInt();
            this.selectedColor = in.readInt();
            this.unselectedText = in.readString();
            this.selectedText = in.readString();
            this.valueText = in.readString();
            this.state = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.color);
            out.writeInt(this.strokeWidth);
            out.writeInt(this.selectedColor);
            out.writeString(this.unselectedText);
            out.writeString(this.selectedText);
            out.writeString(this.valueText);
            // The boolean is stored as 1 or 0, because the constructor reads it back with readInt.
            out.writeInt(this.state ? 1 : 0);
        }

    }
}
