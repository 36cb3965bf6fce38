/*
 * Builds the animators that drive dashboard editing: moving the resize frame over a dragged
 * widget, lifting, shrinking and re-expanding the drag shadow onto a grid cell, fading the
 * dashboard between edit and normal mode, and sliding between tab panes. Each static factory reads
 * geometry from the DashboardLayout and its WidgetGridLayout, assembles an AnimatorSet and wraps
 * it in a DashboardAnimation; nothing runs until start() is called. The lift, shrink and expand
 * factories all act on the one shadow view held by the layout's drag controller, and lift is the
 * one that loads a widget into it, places it and makes it visible. Vertical targets subtract the
 * scroll view's current scrollY to turn grid rows into positions in the visible area.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.AnimationHelper;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;

import java.util.LinkedList;

/**
 * Animation management class
 */
class DashboardAnimation {

    /**
     * The set built by a factory, which start() and cancel() act on; assigned once by the
     * constructor.
     */
    private Animator animator;

    private DashboardAnimation(Animator animator) {
        this.animator = animator;
    }

    /**
     * Animates the resize frame overlay onto the widget's current cell and span. Column and row
     * become pixels through the grid layout, and the size is the span times the per-cell step: a
     * widget 2 cells wide with a width step of 100 px gets a 200 px target width. The y target
     * subtracts scrollY, so a row at pixel 600 with the view scrolled by 200 lands at 400. No
     * listener is attached here.
     */
    static DashboardAnimation moveTo(DashboardLayout layout, Widget draggingWidget) {
        final WidgetGridLayout widgetsLayout = layout.getWidgetsLayout();
        final FrameLayout overlay = layout.renderer.getResizeFrame();

        int newX = widgetsLayout.getColumnX(draggingWidget.getX());
        int newY = widgetsLayout.getRowY(draggingWidget.getY());
        int width = draggingWidget.getWidth() * widgetsLayout.getWidthStep();
        int height = draggingWidget.getHeight() * widgetsLayout.getHeightStep();


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(overlay, "x", newX),
                ObjectAnimator.ofFloat(overlay, "y", newY - layout.getScrollView().getScrollY()),
                AnimationHelper.animateHeight(overlay, overlay.getHeight(), height),
                AnimationHelper.animateWidth(overlay, overlay.getWidth(), width)
        );

        // config_shortAnimTime is a platform integer resource in milliseconds; setDuration on the
        // set applies it to every child animator.
        int animationTime = layout.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animatorSet.setDuration(animationTime);

        return new DashboardAnimation(animatorSet);
    }

    /**
     * Scales the drag shadow to zero in both axes and, on KitKat (API 19) and newer, fades its
     * background drawable from 255 to 0 alpha, all in parallel with an accelerate-decelerate
     * curve. The caller's listener receives the events of the whole set.
     */
    static DashboardAnimation shrink(DashboardLayout layout, Animator.AnimatorListener listener) {
        final WidgetShadowView dragView = layout.dragController.dragView;

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragView, "scaleX", 0f))
                .with(ObjectAnimator.ofFloat(dragView, "scaleY", 0f));
        // The drawable alpha animation is only added from API 19 up; older versions get the scale
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Drawable drawable = dragView.getBackgroundDrawable();
            if (drawable != null) {
                builder.with(ObjectAnimator.ofPropertyValuesHolder(drawable,
                        PropertyValuesHolder.ofInt("alpha", 255, 0)));
            }
        }
        int animationTime = layout.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animatorSet.setDuration(animationTime);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(listener);
        return new DashboardAnimation(animatorSet);
    }

    /**
     * Returns the drag shadow to full scale and moves it onto the cell at (colX, rowY), clearing
     * the highlighted cells of the grid background first. Pixel targets are offset by the shadow's
     * inset, the same offset lift used to place it over the dragged view.
     */
    static DashboardAnimation expandAt(DashboardLayout layout, View draggedView,
                                       int colX, int rowY,
                                       Animator.AnimatorListener listener) {
        final WidgetGridLayout widgetsGridLayout = layout.getWidgetsLayout();
        final WidgetShadowView dragView = layout.dragController.dragView;

        final GridDrawable gridBackground = layout.getGridBackground();
        gridBackground.disableActive();

        int newX = widgetsGridLayout.getColumnX(colX);
        int newY = widgetsGridLayout.getRowY(rowY);

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragView, "scaleX", 1f))
                .with(ObjectAnimator.ofFloat(dragView, "scaleY", 1f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Drawable drawable = dragView.getBackgroundDrawable();
            if (drawable != null) {
                builder.with(ObjectAnimator.ofPropertyValuesHolder(drawable,
                        PropertyValuesHolder.ofInt("alpha", 255, 0)));
            }
        }

        ScrollView scrollView = layout.getScrollView();
        final int wLayoutPaddedHeight = layout.getWidgetsLayoutHeight();

        // True when the current scroll position shows space below the bottom of the padded widget
        // layout; the scroll must then come back to its largest valid value, which is run as a
        // second phase after the scale.
        if (wLayoutPaddedHeight < scrollView.getScrollY() + scrollView.getMeasuredHeight()) {
            AnimatorSet translateSet = new AnimatorSet();

            // lost is how far scrollY overshoots its maximum: layout height 1500, viewport 1000
            // and scrollY 700 give a maximum of 500 and lost 200. The target y is computed with
            // the scrollY read now (700), so adding lost yields newY - 500 - inset, the position
            // relative to the scroll the animation ends at.
            int lost = scrollView.getScrollY() - (wLayoutPaddedHeight - scrollView.getMeasuredHeight());

            translateSet.playTogether(
                    ObjectAnimator.ofInt(scrollView, "scrollY", wLayoutPaddedHeight - scrollView.getMeasuredHeight()),
                    ObjectAnimator.ofFloat(dragView, "translationX", newX - dragView.getInset()),
                    ObjectAnimator.ofFloat(dragView, "translationY", newY + lost - dragView.getInset() - layout.getScrollView().getScrollY())
            );

            // before() makes the scroll-and-move group start only after the scale group ends; the
            // set's duration applies to both phases.
            builder.before(translateSet);
        } else {
            builder.with(ObjectAnimator.ofFloat(dragView, "translationX", newX - dragView.getInset()))
                    .with(ObjectAnimator.ofFloat(dragView, "translationY", newY - dragView.getInset() - layout.getScrollView().getScrollY()));
        }


        // The duration is read through the dragged view's resources; it is the same platform value
        // as in the other factories.
        int animationTime = draggedView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animatorSet.setDuration(animationTime);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(listener);

        return new DashboardAnimation(animatorSet);
    }

    /**
     * Same steps as expandAt, but the target is the grid position stored in the widget model, so
     * the shadow settles back onto that widget's cell.
     */
    static DashboardAnimation expandToWidget(DashboardLayout dashboardLayout, View draggedView,
                                             Widget widget,
                                             Animator.AnimatorListener listener) {

        dashboardLayout.getGridBackground().disableActive();

        final WidgetDragController dragController = dashboardLayout.dragController;
        final WidgetGridLayout widgetsLayout = dashboardLayout.getWidgetsLayout();

        final WidgetShadowView dragView = dragController.dragView;

        int left = widgetsLayout.getColumnX(widget.getX());
        int top = widgetsLayout.getRowY(widget.getY());

        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragView, "scaleX", 1f))
                .with(ObjectAnimator.ofFloat(dragView, "scaleY", 1f));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Drawable drawable = dragView.getBackground();
            if (drawable != null) {
                builder.with(ObjectAnimator.ofPropertyValuesHolder(drawable,
                        PropertyValuesHolder.ofInt("alpha", 255, 0)));
            }
        }

        ScrollView scrollView = dashboardLayout.getScrollView();
        final int wLayoutPaddedHeight = dashboardLayout.getWidgetsLayoutHeight();

        // Same overshoot handling as expandAt: top plus lost gives a position relative to the
        // final, clamped scroll offset.
        if (wLayoutPaddedHeight < scrollView.getScrollY() + scrollView.getMeasuredHeight()) {
            AnimatorSet translateSet = new AnimatorSet();

            int lost = scrollView.getScrollY() - (wLayoutPaddedHeight - scrollView.getMeasuredHeight());

            translateSet.playTogether(
                    ObjectAnimator.ofInt(scrollView, "scrollY", wLayoutPaddedHeight - scrollView.getMeasuredHeight()),
                    ObjectAnimator.ofFloat(dragView, "translationX", left - dragView.getInset()),
                    ObjectAnimator.ofFloat(dragView, "translationY", top + lost - dragView.getInset() - dashboardLayout.getScrollView().getScrollY())
            );

            builder.before(translateSet);
        } else {
            builder.with(ObjectAnimator.ofFloat(dragView, "translationX", left - dragView.getInset()))
                    .with(ObjectAnimator.ofFloat(dragView, "translationY", top - dragView.getInset() - dashboardLayout.getScrollView().getScrollY()));
        }

        int animationTime = draggedView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animatorSet.setDuration(animationTime);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(listener);

        return new DashboardAnimation(animatorSet);
    }


    /**
     * Starts a drag: loads the widget into the shared shadow view, places it exactly over the
     * dragged view at scale 1, hides the real view, then grows the shadow to 110% and fades its
     * background in. These direct property sets run now, before start(), so the shadow is already
     * visible in place when the real view becomes invisible.
     */
    static DashboardAnimation lift(final DashboardLayout layout, View draggedView,
                                   Widget draggableWidget,
                                   Animator.AnimatorListener listener) {
        final WidgetShadowView dragView = layout.dragController.dragView;
        dragView.setWidget(layout, draggedView, draggableWidget);

        dragView.setScaleX(1.0f);
        dragView.setScaleY(1.0f);

        dragView.setTranslationX(draggedView.getLeft() - dragView.getInset());
        // getTop is a position inside the scrolled grid; subtracting scrollY maps it into the
        // visible area, e.g. top 900 with scrollY 300 gives 600, minus the inset.
        dragView.setTranslationY(draggedView.getTop() - dragView.getInset() - layout.getScrollView().getScrollY());
        dragView.setVisibility(View.VISIBLE);

        float scaleFactor = 1.1f;

        draggedView.setVisibility(View.INVISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragView, "scaleX", scaleFactor))
                .with(ObjectAnimator.ofFloat(dragView, "scaleY", scaleFactor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Drawable drawable = dragView.getBackgroundDrawable();
            if (drawable != null) {
                // Alpha is set to 0 right away so the background stays hidden until the 0 to 255
                // animation runs.
                drawable.setAlpha(0);
                builder.with(ObjectAnimator.ofPropertyValuesHolder(drawable,
                        PropertyValuesHolder.ofInt("alpha", 0, 255)));
            }
        }

        // For a tabs widget the scroll view is additionally animated back to the top after the
        // lift phase ends.
        if (draggableWidget.getType() == WidgetType.TABS) {
            builder.before(ObjectAnimator.ofInt(layout.getScrollView(), "scrollY", 0));
        }

        animatorSet.addListener(listener);

        int animationTime = draggedView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animatorSet.setDuration(animationTime);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        return new DashboardAnimation(animatorSet);
    }

    /**
     * Cross-fades the whole dashboard between edit mode and normal mode. Each grid child gets an
     * activate or deactivate animator: children with no widget model use the static BaseWidget
     * builders, the others their per-widget handler, and the tabs view is added when tabs exist
     * and the view is present. Three further animators fade the grid background colour, the
     * layout's own background colour and the pin alpha, and everything plays together for the
     * medium system duration.
     */
    @SuppressWarnings("unchecked")
    static DashboardAnimation switchMode(final DashboardLayout layout, final boolean isInEditMode, boolean isActive) {
        AnimatorSet animatorSet = new AnimatorSet();

        LinkedList<Animator> animators = new LinkedList<>();

        WidgetGridLayout widgetsGridLayout = layout.getWidgetsLayout();

        Context context = layout.getContext();
        AppTheme theme = layout.getAppTheme();
        int childrenCount = widgetsGridLayout.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View view = widgetsGridLayout.getChildAt(i);
            Widget widget = layout.getWidgetByViewId(view.getId());
            if (widget == null) {
                if (isInEditMode) {
                    animators.add(BaseWidget.buildDeactivateAnimator(context, view, theme, isActive));
                } else {
                    animators.add(BaseWidget.buildActivateAnimator(context, view, theme, isActive));
                }
            } else {
                BaseWidget handler = layout.getOrCreateHandler(view, widget);
                if (isInEditMode) {
                    animators.add(handler.createDeactivateAnimator(context, view, theme, isActive));
                } else {
                    animators.add(handler.createActivateAnimator(context, view, theme, isActive));
                }
            }
        }

        Tabs tabs = layout.getTabs();
        if (tabs != null && layout.hasTabsView()) {
            BaseWidget tabsHandler = layout.getOrCreateHandler(layout.tabsView, tabs);
            if (isInEditMode) {
                animators.add(tabsHandler.createDeactivateAnimator(context, layout.tabsView, theme, isActive));
            } else {
                animators.add(tabsHandler.createActivateAnimator(context, layout.tabsView, theme, isActive));
            }
        }

        final int editBackgroundColor = layout.getEditBackgroundColor();
        final int activeBackgroundColor;

        // isActive chooses the non-edit colour: the active background colour when true, otherwise
        // the plain widget background.
        if (isActive) {
            activeBackgroundColor = layout.getActiveBackgroundColor();
        } else {
            activeBackgroundColor = layout.getWidgetBackground();
        }

        // Entering edit mode runs from the non-edit colour to the edit colour, leaving runs back.
        // ArgbEvaluator interpolates each channel separately; plain int interpolation of packed
        // colours would mix the channels together.
        ValueAnimator bC = ValueAnimator.ofInt(
                isInEditMode ? activeBackgroundColor : editBackgroundColor,
                isInEditMode ? editBackgroundColor : activeBackgroundColor);

        bC.setEvaluator(new ArgbEvaluator());

        // The listener drops its layout reference on end or cancel, and each update returns early
        // once it is null.
        DashboardAnimatorListener gridListener = new DashboardAnimatorListener(layout) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DashboardLayout dashboardLayout = this.layout;
                if (dashboardLayout == null) {
                    return;
                }
                dashboardLayout.getGridBackground().setColor(((int) animation.getAnimatedValue()));
            }
        };
        bC.addUpdateListener(gridListener);
        bC.addListener(gridListener);
        animators.add(bC);

        // A second animator with the same endpoints drives the layout's own background; the set's
        // shared duration keeps it in step with the grid colour.
        bC = ValueAnimator.ofInt(isInEditMode ? activeBackgroundColor : editBackgroundColor,
                isInEditMode ? editBackgroundColor : activeBackgroundColor);
        bC.setEvaluator(new ArgbEvaluator());

        DashboardAnimatorListener scrollViewListener = new DashboardAnimatorListener(layout) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DashboardLayout dashboardLayout = this.layout;
                if (dashboardLayout == null) {
                    return;
                }
                dashboardLayout.setBackgroundColor((int) animation.getAnimatedValue());
            }
        };
        bC.addUpdateListener(scrollViewListener);
        bC.addListener(scrollViewListener);
        animators.add(bC);

        // Pin alpha goes 0 to 255 when entering edit mode and 255 to 0 when leaving; GridDrawable
        // skips the pins entirely at alpha 0.
        ValueAnimator animator = ValueAnimator.ofInt(isInEditMode ? 0 : 255,
                isInEditMode ? 255 : 0);

        DashboardAnimatorListener gridBackgroundListener = new DashboardAnimatorListener(layout) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DashboardLayout dashboardLayout = this.layout;
                if (dashboardLayout == null) {
                    return;
                }
                dashboardLayout.getGridBackground().setAlpha(((int) animation.getAnimatedValue()));
            }
        };
        animator.addUpdateListener(gridBackgroundListener);
        animator.addListener(gridBackgroundListener);
        animators.add(animator);

        animatorSet.playTogether(animators);

        int animationTime = layout.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        animatorSet.setDuration(animationTime);

        return new DashboardAnimation(animatorSet);
    }

    /**
     * Switches tab panes with a horizontal slide: the secondary pane is placed one layout width
     * off-screen, made visible, and both panes then move by one width together. Moving to a lower
     * tab index brings the new pane in from the left: with w 1080, going from tab 2 to tab 0
     * starts the hidden pane at -1080 and ends the primary pane at +1080. This method does not
     * swap the primary and secondary pane references.
     */
    static DashboardAnimation slideTabs(DashboardLayout layout, Animator.AnimatorListener listener) {
        final int w = layout.getWidth();
        final DashboardScrollLayout visibleView = layout.primaryPane;
        final DashboardScrollLayout hiddenView = layout.secondaryPane;

        boolean slideRight = hiddenView.selectedTab < visibleView.selectedTab;

        hiddenView.setTranslationX(slideRight ? -w : w);
        hiddenView.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(layout.primaryPane, "translationX", slideRight ? w : -w),
                ObjectAnimator.ofFloat(hiddenView, "translationX", 0f)
        );

        int animationTime = layout.getResources().getInteger(android.R.integer.config_shortAnimTime);

        animatorSet.setDuration(animationTime);
        animatorSet.setStartDelay(20);
        animatorSet.addListener(listener);

        return new DashboardAnimation(animatorSet);
    }

    public void start() {
        animator.start();
    }

    /**
     * Cancels only a set that has started; cancelling fires onAnimationCancel, which for
     * switchMode's listeners releases the layout.
     */
    public void cancel() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    /**
     * Base listener for switchMode: keeps the layout for update callbacks and clears it on end or
     * cancel, so a finished animator no longer refers to the layout and later updates do nothing.
     */
    private static abstract class DashboardAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        DashboardLayout layout;

        DashboardAnimatorListener(DashboardLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            this.layout = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            this.layout = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

        }
    }
}
