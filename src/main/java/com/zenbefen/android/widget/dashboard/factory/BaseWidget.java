/*
 * Binds a dashboard widget model to an Android view and animates the widget's layered background
 * when a project becomes active or inactive. bindView either rebinds a view it is given or
 * inflates layoutResId. It then runs bind, which calls onBind, applyThemeIfChanged, onWidgetUpdate
 * and onPostBind in that fixed order, so subclasses find their child views before those views are
 * themed and filled. The titleView and lastThemeName fields are per-instance state that is reset
 * on every bind; lastThemeName lets theming be skipped while the project theme name stays the
 * same. The animator builders and applyProjectTheme act only on the five widget container types
 * that have a LayerDrawable background, and they reach its back, shadow and highlight layers by
 * layer id.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.views.WidgetConstraintLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetFrameLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetRelativeLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.tabs.TabLayout;

public abstract class BaseWidget {

    /**
     * Layout resource that inflateView inflates; it is set once in the constructor.
     */
    private int layoutResId;
    /**
     * String resource shown by setTitle, updateTitle and setTextOrDefault when the text is empty;
     * -1 means an empty string is shown instead.
     */
    private int emptyTitleResId;
    /**
     * Found by id on each bind and cleared by unbind; it is null while unbound or when the layout
     * has no title, so every title method checks it first.
     */
    private ThemedTextView titleView;
    /**
     * Name of the theme last applied to the bound view; bind resets it to null so the first
     * applyThemeIfChanged after each bind applies the theme.
     */
    private String lastThemeName;

    public BaseWidget(int layoutResId) {
        // -1 tells the empty-text helpers that there is no placeholder resource, so empty titles
        // become "".
        this(layoutResId, -1);
    }

    public BaseWidget(int layoutResId,
                      int titleResId) {
        this.layoutResId = layoutResId;
        this.emptyTitleResId = titleResId;
    }

    /**
     * Drives the border stroke colour of one GradientDrawable at a fixed pixel width. The drawable
     * is dropped on end or cancel, so any later update callback does nothing and the listener no
     * longer holds the drawable.
     */
    private static class StrokeAnimatorListener implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {
        private GradientDrawable drawable;
        private int strokeWidth;

        StrokeAnimatorListener(GradientDrawable drawable, int strokeWidth) {
            this.drawable = drawable;
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (drawable == null) {
                return;
            }
            // Because the animators using this listener have an ArgbEvaluator, this int is a
            // packed ARGB colour interpolated channel by channel.
            final int animatedValue = (int) animation.getAnimatedValue();
            drawable.setStroke(strokeWidth, animatedValue);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Same release-on-end pattern as the stroke listener, but sets the drawable's alpha, which
     * runs from 0 (transparent) to 255 (opaque).
     */
    private static class AlphaAnimatorListener implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {
        private Drawable drawable;

        AlphaAnimatorListener(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (drawable == null) {
                return;
            }
            final int animatedValue = (int) animation.getAnimatedValue();
            drawable.setAlpha(animatedValue);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Returns an AnimatorSet that plays three animations together: the border stroke goes from the
     * theme's border colour to the active colour, and the shadow and highlight layers fade from
     * alpha 255 to 0. The active colour is the project-active background colour when
     * isThemeChanged is true, and the widget background colour otherwise. If the root is not one
     * of the widget containers, or its background is not a LayerDrawable, the set is returned
     * empty and starting it changes nothing. The caller starts the set, and it uses default
     * durations.
     */
    public static Animator buildActivateAnimator(Context context,
                                                 View rootView,
                                                 AppTheme appTheme,
                                                 boolean isThemeChanged) {

        final AnimatorSet animatorSet = new AnimatorSet();

        final Drawable background = rootView.getBackground();
        if ((rootView instanceof WidgetLinearLayout
                || rootView instanceof WidgetFrameLayout
                || rootView instanceof WidgetRelativeLayout
                || rootView instanceof WidgetConstraintLayout
                || rootView instanceof TabLayout)
                && background instanceof LayerDrawable) {
            final WidgetBaseStyle widgetBaseStyle = appTheme.widget;

            // mutate() gives this view its own drawable state, so the colour and alpha changes do
            // not reach other views that share the same background resource.
            final LayerDrawable layerDrawable = (LayerDrawable) background.mutate();
            // If a layer id is missing, findDrawableByLayerId returns null; the listeners then
            // ignore every update instead of failing.
            final GradientDrawable back = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_back);

            final GradientDrawable shadow = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_shadow);
            final GradientDrawable highlight = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_highlight);

            final int initialColor = appTheme.parseColor(widgetBaseStyle.getBorderStrokeColor());
            final int strokeWidth = DimensionUtils.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context);
            // ofInt alone would interpolate the colours as plain integers and mix the channels;
            // the ArgbEvaluator set below makes each step a proper blend.
            ValueAnimator backColorAnimation = ValueAnimator.ofInt(
                    initialColor,
                    isThemeChanged ? appTheme.getProjectActiveBackgroundColor() : appTheme.getWidgetBackgroundColor()
            );
            backColorAnimation.setEvaluator(new ArgbEvaluator());
            backColorAnimation.addUpdateListener(new StrokeAnimatorListener(back, strokeWidth));

            // Ending at alpha 0 hides the shadow and highlight, which matches the state
            // applyProjectTheme sets for an active project.
            ValueAnimator shadowAnimation = ValueAnimator.ofInt(255, 0);
            shadowAnimation.addUpdateListener(new AlphaAnimatorListener(shadow));

            ValueAnimator highlightAnimation = ValueAnimator.ofInt(255, 0);
            highlightAnimation.addUpdateListener(new AlphaAnimatorListener(highlight));

            animatorSet.playTogether(backColorAnimation, shadowAnimation, highlightAnimation);
        }

        return animatorSet;
    }

    /**
     * Mirror of buildActivateAnimator: the stroke goes from the active colour back to the theme's
     * border colour, and the shadow and highlight fade from 0 back to 255. It falls back to an
     * empty set under the same conditions.
     */
    public static Animator buildDeactivateAnimator(Context context,
                                                   View rootView,
                                                   AppTheme appTheme,
                                                   boolean isThemeChanged) {
        final AnimatorSet animatorSet = new AnimatorSet();

        final Drawable background = rootView.getBackground();
        if ((rootView instanceof WidgetLinearLayout
                || rootView instanceof WidgetFrameLayout
                || rootView instanceof WidgetRelativeLayout
                || rootView instanceof WidgetConstraintLayout
                || rootView instanceof TabLayout)
                && background instanceof LayerDrawable) {
            final WidgetBaseStyle widgetBaseStyle = appTheme.widget;

            final LayerDrawable layerDrawable = (LayerDrawable) background.mutate();
            final GradientDrawable back = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_back);
            final GradientDrawable shadow = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_shadow);
            final GradientDrawable highlight = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_highlight);

            final int finalColor = appTheme.parseColor(widgetBaseStyle.getBorderStrokeColor());
            final int strokeWidth = DimensionUtils.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context);
            ValueAnimator backColorAnimation = ValueAnimator.ofInt(
                    isThemeChanged ? appTheme.getProjectActiveBackgroundColor() : appTheme.getWidgetBackgroundColor(),
                    finalColor
            );
            backColorAnimation.setEvaluator(new ArgbEvaluator());
            backColorAnimation.addUpdateListener(new StrokeAnimatorListener(back, strokeWidth));

            ValueAnimator shadowAnimation = ValueAnimator.ofInt(0, 255);
            shadowAnimation.addUpdateListener(new AlphaAnimatorListener(shadow));

            ValueAnimator highlightAnimation = ValueAnimator.ofInt(0, 255);
            highlightAnimation.addUpdateListener(new AlphaAnimatorListener(highlight));

            animatorSet.playTogether(backColorAnimation, shadowAnimation, highlightAnimation);
        }

        return animatorSet;
    }

    /**
     * Overridable hook that by default delegates to the static builder, so a subclass can supply
     * its own activation animation.
     */
    public Animator createActivateAnimator(Context context,
                                           View rootView,
                                           AppTheme appTheme,
                                           boolean isThemeChanged) {
        return buildActivateAnimator(context, rootView, appTheme, isThemeChanged);
    }

    public Animator createDeactivateAnimator(Context context,
                                             View rootView,
                                             AppTheme appTheme,
                                             boolean isThemeChanged) {
        return buildDeactivateAnimator(context, rootView, appTheme, isThemeChanged);
    }

    /**
     * The default puts the listener on the root only; the widget argument is there for overrides.
     */
    public void setClickListener(View rootView, Widget widget, View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    /**
     * A null mView means there is nothing to reuse, so a fresh view is inflated and bound.
     * Otherwise the given view is rebound in place and returned.
     */
    public View bindView(Context context, Project project, Widget widget, View mView) {

        if (mView == null) {
            return inflateView(context, project, widget);
        }

        bind(context, project, widget, mView);

        return mView;
    }

    public View inflateView(Context context, Project project, Widget widget) {
        // Inflating with a null parent means the layout root's own layout params are not applied
        // until the caller adds the view to a container.
        final View mView = LayoutInflater.from(context).inflate(layoutResId, null);
        bind(context, project, widget, mView);
        return mView;
    }

    private void bind(Context context, Project project, Widget widget, View mView) {
        titleView = (ThemedTextView) mView.findViewById(AppResources.IdRes.title);
        // Clearing the name forces a full theme application on this view, even if another view
        // bound earlier by this instance already has the same theme.
        lastThemeName = null;

        // onBind must run first because onApplyTheme and onWidgetUpdate in subclasses use the
        // child views it caches.
        onBind(context, mView, project, widget);

        applyThemeIfChanged(context, mView, widget, project);

        onWidgetUpdate(mView, project, widget);

        onPostBind(mView, project, widget);
    }

    /**
     * Sets the clickable, long-clickable and enabled flags on the root, then handles only its
     * direct children. Image buttons and edit texts get all three flags. Text views get them only
     * if a vertical or horizontal scrollbar is enabled, so other text views are left as they are.
     * Any other child gets only its enabled flag.
     */
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enable) {
        setViewEnabled(view, enable);
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof ImageButton || childView instanceof EditText) {
                    setViewEnabled(childView, enable);
                    continue;
                }
                if (childView instanceof TextView) {
                    TextView childTextView = (TextView) childView;
                    boolean isScrollable = childTextView.isVerticalScrollBarEnabled()
                            || childTextView.isHorizontalScrollBarEnabled();
                    if (isScrollable) {
                        setViewEnabled(childView, enable);
                    }
                } else {
                    childView.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Clickable and long-clickable are switched together with enabled.
     */
    private void setViewEnabled(View view, boolean enable) {
        view.setClickable(enable);
        view.setLongClickable(enable);
        view.setEnabled(enable);
    }

    /**
     * A null or empty title shows the placeholder resource, or "" when there is none. The call
     * does nothing before bind or after unbind.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                if (emptyTitleResId == -1) {
                    titleView.setText("");
                } else {
                    titleView.setText(emptyTitleResId);
                }
            } else {
                titleView.setText(title);
            }
        }
    }

    /**
     * Widget types with an optional title hide it (GONE) on an empty label and show it on a
     * non-empty one; other types show the placeholder on an empty label. A new layout pass is
     * requested only when the visibility actually changes. Example: with an optional-title type
     * and a visible title, label "" makes it GONE and requests layout. A later call with label
     * "Temp" sets the text, makes it VISIBLE and requests layout again.
     */
    public void updateTitle(View view, Widget widget) {
        if (titleView != null) {
            final String title = widget.getLabel();

            if (TextUtils.isEmpty(title)) {
                if (widget.getType().isTitleOptional()) {
                    if (titleView.getVisibility() != View.GONE) {
                        titleView.setVisibility(View.GONE);
                        DimensionUtils.requestLayout(view);
                    }
                } else {
                    if (emptyTitleResId == -1) {
                        titleView.setText("");
                    } else {
                        titleView.setText(emptyTitleResId);
                    }
                }
            } else {
                WidgetType widgetType = widget.getType();
                titleView.setText(title);
                if (widgetType.isTitleOptional()
                        && titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                    DimensionUtils.requestLayout(view);
                }
            }
        }
    }

    protected TextView getTitleView() {
        return titleView;
    }

    /**
     * Applies the same placeholder rule as setTitle to any text view; a null view is ignored.
     */
    public void setTextOrDefault(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            if (emptyTitleResId == -1) {
                textView.setText("");
            } else {
                textView.setText(emptyTitleResId);
            }
        } else {
            textView.setText(text);
        }
    }

    /**
     * onUnbind runs before titleView is cleared, so a subclass can still reach getTitleView while
     * unbinding.
     */
    public void unbind(View view) {
        onUnbind(view);
        titleView = null;
    }

    /**
     * Gets the project's theme from the ThemeManager singleton. Base styling and the subclass's
     * onApplyTheme run only when its name differs from lastThemeName. Themes are compared only by
     * name, so a theme whose styles change while its name stays the same is not reapplied here.
     */
    public final void applyThemeIfChanged(Context context,
                                          View mView,
                                          Widget widget,
                                          Project project) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        final AppTheme appTheme = themeManager.getProjectTheme(project);

        if (!isThemeUnchanged(appTheme)) {
            applyProjectTheme(context, mView, themeManager, appTheme, project);
            onApplyTheme(context, mView, themeManager, appTheme, widget);
        }
    }

    /**
     * Reapplies the base styling every time, with no name check. It does not call onApplyTheme and
     * leaves lastThemeName alone, so the border matches the project's current active state.
     */
    public final void onProjectModeChanged(Context context, View mView, Project project) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        final AppTheme appTheme = themeManager.getProjectTheme(project);

        applyProjectTheme(context, mView, themeManager, appTheme, project);
    }

    /**
     * Styles the title with the theme's name-label text style, then resets the layered background
     * through ThemeUtils. For an active project it sets the border to the active colour and hides
     * the shadow and highlight (alpha 0), which is the end state of the activate animator. For an
     * inactive project the layers keep what ThemeUtils set.
     */
    protected void applyProjectTheme(Context context,
                                     View mView,
                                     ThemeManager themeManager,
                                     AppTheme appTheme,
                                     Project project) {

        final WidgetBaseStyle widgetBaseStyle = appTheme.widget;

        if (titleView != null) {
            final TextStyle textStyle = appTheme.getTextStyle(widgetBaseStyle.getNameLabelTextStyle());
            titleView.applyTheme(appTheme, textStyle);
        }

        final Drawable background = mView.getBackground();
        if (background instanceof LayerDrawable
                && (mView instanceof WidgetLinearLayout
                || mView instanceof WidgetFrameLayout
                || mView instanceof WidgetRelativeLayout
                || mView instanceof WidgetConstraintLayout
                || mView instanceof TabLayout)) {
            final LayerDrawable layers = (LayerDrawable) background.mutate();
            ThemeUtils.applyWidgetBackground(layers, context, appTheme, widgetBaseStyle);

            //update border if it is active
            if (project.isActive()) {
                final GradientDrawable back = (GradientDrawable) layers.findDrawableByLayerId(AppResources.IdRes.widget_bg_back);
                // Here the project's isWidgetBackgroundOn flag picks the border colour; the
                // animators pick it from their isThemeChanged argument.
                back.setStroke(
                        DimensionUtils.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context),
                        project.isWidgetBackgroundOn() ? appTheme.getProjectActiveBackgroundColor() : appTheme.getWidgetBackgroundColor()
                );

                final GradientDrawable shadow = (GradientDrawable) layers.findDrawableByLayerId(AppResources.IdRes.widget_bg_shadow);
                shadow.setAlpha(0);

                final GradientDrawable highlight = (GradientDrawable) layers.findDrawableByLayerId(AppResources.IdRes.widget_bg_highlight);
                highlight.setAlpha(0);
            }
        }
    }

    // Returns true if this theme was already applied; otherwise remembers its name.
    private boolean isThemeUnchanged(AppTheme appTheme) {
        // TextUtils.equals treats two nulls as equal, so right after bind a theme whose name is
        // null counts as unchanged and is not applied.
        final String themeName = appTheme.getName();
        if (TextUtils.equals(lastThemeName, themeName)) {
            return true;
        }
        lastThemeName = themeName;
        return false;
    }

    //////////// customization ////////////////////

    public void onAttach(View view) {

    }

    /**
     * Subclasses look up and cache their child views here; it runs at the start of every bind,
     * before theming.
     */
    protected abstract void onBind(Context context, View view, Project project, Widget widget);

    /**
     * Runs at the end of bind, after theming; the default does nothing.
     */
    public void onWidgetUpdate(View view, Project project, Widget widget) {

    }

    /**
     * The default ignores the listener; widgets that report value changes or server actions
     * override it.
     */
    public void setChangeListener(View view, WidgetActionListener changeListener) {

    }

    /**
     * Called only when applyThemeIfChanged sees a new theme name, and never from
     * onProjectModeChanged.
     */
    protected abstract void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget);

    /**
     * Last step of bind, after onWidgetUpdate has filled the view.
     */
    protected void onPostBind(View view, Project project, Widget widget) {

    }

    /**
     * Subclasses release their cached views here; unbind calls it before clearing titleView.
     */
    protected abstract void onUnbind(View view);

    /**
     * Default no-op.
     */
    public void onDetach(View view) {

    }

}
