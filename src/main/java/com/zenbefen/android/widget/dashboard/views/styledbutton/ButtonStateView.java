/*
 * Shows a one-line label as a push or toggle button whose text and colors follow an on and an off
 * state. Touches go from onTouchEvent to a gesture detector. In push mode the button is selected
 * while held, or briefly on a quick tap, and deselected on release; in toggle mode each press
 * flips the selection. Every such change goes through applySelection, which updates the view, its
 * drawable and text, the press padding in push mode, and the listener. bind loads states and shape
 * from a StyledButton, and onThemeChanged sets stroke, corners and text style.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ButtonStateView extends FontSizeDependentTextView implements ThemeChangeListener {

    /**
     * Holds a pin name or a caller-set value. When not empty it replaces the state text, unless
     * stateMode is on.
     */
    private String valueText;
    /**
     * When true, the label always comes from the on or off state, whatever valueText holds.
     */
    private boolean stateMode;

    /**
     * Touch area in view coordinates, inset by half the stroke. onLayout sets it and containsPoint
     * reads it.
     */
    private final RectF rect = new RectF();
    private final StyledButton.ButtonState onState = new StyledButton.ButtonState();
    private final StyledButton.ButtonState offState = new StyledButton.ButtonState();

    private GestureDetectorCompat gestureDetector;
    private OnSelectedChangedListener selectedListener;

    private ButtonBackgroundDrawable backgroundDrawable;
    private int pressOffset;
    private int strokeWidth;
    private boolean pushMode = true;

    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;

    private String themeName;

    private final Runnable deselectRunnable = new Runnable() {
        @Override public void run() {
            applySelection(false);
        }
    };

    public ButtonStateView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.pressOffset = DimensionUtils.dpToPx(1, getContext());

        setMaxLines(1);

        // The starting stroke and corner radius of 2 dp are replaced by onThemeChanged below,
        // unless the theme's name is null.
        strokeWidth = (int) DimensionUtils.dpToPxFloat(2, getContext());
        backgroundDrawable = new ButtonBackgroundDrawable();
        backgroundDrawable.setStroke(strokeWidth);
        backgroundDrawable.setCornersRadius(strokeWidth);
        super.setBackground(backgroundDrawable);

        gestureDetector = new GestureDetectorCompat(
                getContext(),
                new GestureDetector.OnGestureListener() {
                    // Records whether onShowPress already acted on this gesture, so onSingleTapUp
                    // does not act a second time.
                    private boolean showPressed = false;

                    @Override public boolean onDown(MotionEvent e) {
                        showPressed = false;
                        // Returning false for a down outside the inset rect makes onTouchEvent
                        // return false for that down, so the view gets no more events of the
                        // gesture.
                        if (containsPoint(e.getX(), e.getY())) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    // Runs when a down is held still past the tap timeout. Push mode selects and
                    // stops the parent from taking over the touch while it is held; toggle mode
                    // flips at once.
                    @Override public void onShowPress(MotionEvent e) {
                        showPressed = true;
                        if (pushMode) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            applySelection(true);
                        } else {
                            applySelection(!isSelected());
                        }
                    }

                    // Handles a tap released before onShowPress. Push mode selects, then deselects
                    // 50 ms later so the press is visible; toggle mode flips. If onShowPress
                    // already ran, nothing more happens.
                    @Override public boolean onSingleTapUp(MotionEvent e) {
                        if (pushMode) {
                            if (showPressed == false) {
                                applySelection(true);
                                postDelayed(deselectRunnable, 50);
                            }
                        } else if (showPressed == false) {
                            applySelection(!isSelected());
                        }
                        return true;
                    }

                    @Override public boolean onScroll(
                            MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return true;
                    }

                    @Override public void onLongPress(MotionEvent e) {
                    }

                    @Override public boolean onFling(
                            MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return true;
                    }
                });
        // With long press off, holding only produces onShowPress, and the button stays selected
        // until release.
        gestureDetector.setIsLongpressEnabled(false);


        setGravity(Gravity.CENTER);

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any deselect still pending from a quick tap once the view leaves the window.
        removeCallbacks(deselectRunnable);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        backgroundDrawable.setSelected(selected);
        updateText();
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // The check is by name only, so a different theme with the same name changes nothing.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        StyledButtonStyle styledButton = appTheme.widget.styledButton;

        Context context = getContext();

        int strokeBg;
        int cornersRadius;
        // Without a styled-button style, stroke and corners fall back to 2 dp and the text takes
        // the generic button style.
        if (styledButton == null) {
            strokeBg = DimensionUtils.dpToPx(2, context);
            cornersRadius = DimensionUtils.dpToPx(2, context);

            ThemedTextView.applyStyle(this, appTheme,
                    appTheme.getTextStyle(appTheme.widget.button.getTextStyle()));
        } else {
            strokeBg = DimensionUtils.dpToPx(styledButton.getStroke(), context);
            cornersRadius = DimensionUtils.dpToPx(styledButton.getCornersRadius(), context);

            ThemedTextView.applyStyle(this, appTheme,
                    appTheme.getTextStyle(styledButton.getTextStyle()));
        }

        // onLayout uses this stroke for the touch rect, but only at the next layout whose bounds
        // changed.
        this.strokeWidth = strokeBg;

        backgroundDrawable.setStroke(strokeBg);
        backgroundDrawable.setCornersRadius(cornersRadius);

        updateTextSize();

        invalidate();
    }

    public String getThemeName() {
        return themeName;
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return selectedListener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.selectedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rect is local to the view: width 100 with stroke 4 gives left 2 and right 98.
        if (changed) {
            rect.left = strokeWidth / 2.0f;
            rect.top = strokeWidth / 2.0f;
            rect.right = right - left - strokeWidth / 2.0f;
            rect.bottom = bottom - top - strokeWidth / 2.0f;

            postInvalidate();
        }
    }


    private boolean containsPoint(float x, float y) {
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // These events are handled before the detector sees them. For a held push, an up deselects
        // here and onSingleTapUp then does nothing. For a quick tap nothing is selected yet, so
        // onSingleTapUp selects and posts the deselect. Either way the parent may intercept again.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) && pushMode) {
            if (isSelected()) {
                applySelection(false);
            }
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return gestureDetector.onTouchEvent(event);
    }

    public void bind(Project project, StyledButton styledButton) {
        this.onState.copy(styledButton.getOnButtonState());
        this.offState.copy(styledButton.getOffButtonState());

        backgroundDrawable.setEdge(styledButton.getEdge());
        backgroundDrawable.setStyle(styledButton.getButtonStyle());

        // The on state's background becomes the selected color and the off state's becomes the
        // normal one.
        backgroundDrawable.setColors(onState.getBackgroundColor(), offState.getBackgroundColor());

        this.pushMode = styledButton.isPushMode();

        // A negative pin index means no pin. A pin that cannot be found also gives an empty value.
        if (styledButton.getPinIndex() >= 0) {
            Pin pin = HardwareModelsManager.getInstance()
                                           .getPinByWidget(project, styledButton);
            valueText = pin == null ? "" : pin.getName();
        } else {
            valueText = "";
        }

        FontSize fontSize = styledButton.getFontSize();
        if (fontSize != getFontSize()) {
            setFontSize(fontSize);
        }

        invalidate();

        updateText();
    }

    public void setValueText(String value) {
        this.valueText = value;
        updateText();
    }

    public void setState(boolean state) {
        if (state == stateMode) {
            return;
        }
        stateMode = state;
        updateText();
    }

    private void updateText() {
        boolean isSelected = isSelected();

        StyledButton.ButtonState buttonState = isSelected ? onState : offState;
        setTextColor(buttonState.getTextColor());

        String text;
        // In state mode the label is the state's text, falling back to the on or off string.
        // Outside state mode a non-empty valueText wins, and only an empty one falls back the same
        // way. With empty valueText and empty on text, a selected button shows the on string.
        if (stateMode) {
            text = isSelected ? onState.getText() : offState.getText();
            if (TextUtils.isEmpty(text)) {
                text = getContext().getString(
                        isSelected ? AppResources.StringRes.on : AppResources.StringRes.off);
            }
        } else {
            if (TextUtils.isEmpty(valueText)) {
                text = isSelected ? onState.getText() : offState.getText();
                if (TextUtils.isEmpty(text)) {
                    text = getContext().getString(
                            isSelected ? AppResources.StringRes.on : AppResources.StringRes.off);
                }
            } else {
                text = valueText;
            }
        }

        setText(text);
    }

    private void applySelection(boolean selected) {
        // setSelected refreshes the drawable and text before the padding moves and the listener is
        // told. The listener hears every call, even one that leaves the selection unchanged.
        setSelected(selected);
        invalidate();

        if (pushMode) {
            if (selected) {
                // Every select here must be followed by a deselect before the next select. A
                // second applyPressPadding would save the already shifted padding as the one to
                // restore.
                applyPressPadding();
            } else {
                restorePadding();
            }
        }

        if (selectedListener != null) {
            selectedListener.onSelectedChanged(selected);
        }
    }

    // Shifts the content down by the press offset while the button is held
    protected void applyPressPadding() {
        // Top padding grows and bottom padding shrinks by the same offset, so the content moves
        // down with the total unchanged. A bottom padding of 0 becomes negative.
        savedPaddingTop = getPaddingTop();
        savedPaddingBottom = getPaddingBottom();
        setPaddingRelative(getPaddingStart(),
                savedPaddingTop + pressOffset,
                getPaddingEnd(),
                savedPaddingBottom - pressOffset);
    }

    protected void restorePadding() {
        // Start and end padding are read live, so horizontal padding changed during a press is
        // kept.
        setPaddingRelative(getPaddingStart(), savedPaddingTop, getPaddingEnd(), savedPaddingBottom);
    }

    /**
     * Receives the new selection on every applySelection call, from gestures and quick-tap
     * deselects alike.
     */
    public interface OnSelectedChangedListener {
        void onSelectedChanged(boolean selected);
    }
}
