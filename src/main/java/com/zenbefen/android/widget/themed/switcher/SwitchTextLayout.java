/*
 * Lays out a switch button between two text prompts and keeps the prompts' selected state and text
 * styles in step with the switch's checked state and the app theme. Construction inflates the
 * children, starts checked with the left prompt selected, then applies the current theme. Every
 * checked change re-marks the prompts, restyles them and then calls the caller's listener. Styles
 * are dropped on detach and rebuilt from the remembered theme name on the next attach, while the
 * checked state itself lives only in the switch button, to which every Checkable method delegates.
 */
package com.zenbefen.android.widget.themed.switcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class SwitchTextLayout extends RelativeLayout implements Checkable, ThemeChangeListener {

    private SwitchButton switchButton;
    private TextView promptLeft;
    private TextView promptRight;

    /**
     * Label styles built in onThemeChanged; null after detach, which makes the checked listener
     * skip restyling and tells onAttachedToWindow to rebuild them.
     */
    private TextStyle activeStyle;
    private TextStyle idleStyle;

    /**
     * Name of the last applied theme; onThemeChanged compares against it to skip repeated work,
     * and onAttachedToWindow uses it to rebuild the styles.
     */
    private String themeName;

    private SwitchButton.OnCheckedChangeListener checkedListener;

    public SwitchTextLayout(Context context) {
        super(context);
        initViews();
    }

    public SwitchTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwitchTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies only when detach cleared the styles. themeName is nulled first because
        // onThemeChanged returns early on a matching name, so without that the styles would stay
        // null.
        if (activeStyle == null && themeName != null) {
            final String name = themeName;
            themeName = null;
            onThemeChanged(ThemeManager.getInstance().getThemeOrDefault(name));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.activeStyle = null;
        this.idleStyle = null;
    }

    protected void initViews() {
        View.inflate(getContext(), AppResources.LayoutRes.switcher_text, this);
        promptLeft = (TextView) findViewById(AppResources.IdRes.switch_prompt_left);
        promptRight = (TextView) findViewById(AppResources.IdRes.switch_prompt_right);
        switchButton = (SwitchButton) findViewById(AppResources.IdRes.switch_button);

        int margin = getResources().getDimensionPixelOffset(AppResources.DimenIds.margin_widget_settings_horizontal);
        int verticalMargin = getResources().getDimensionPixelOffset(AppResources.DimenIds.margin_widget_settings_vertical);
        setPaddingRelative(margin, verticalMargin, margin, verticalMargin);

        // Set before the listener is registered, so the prompts are marked by hand to match:
        // checked means left selected and right not.
        switchButton.setChecked(true);
        promptLeft.setSelected(true);
        promptRight.setSelected(false);

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                promptLeft.setSelected(isChecked);
                promptRight.setSelected(!isChecked);

                // Uses the same pairing as onThemeChanged: when checked the left prompt gets
                // idleStyle and the right activeStyle. Skipped while detached, as both styles are
                // null then.
                if (activeStyle != null && idleStyle != null) {
                    final AppTheme theme = ThemeManager.getInstance().getThemeOrDefault(themeName);
                    if (isChecked) {
                        ThemedTextView.applyStyle(promptLeft, theme, idleStyle);
                        ThemedTextView.applyStyle(promptRight, theme, activeStyle);
                    } else {
                        ThemedTextView.applyStyle(promptLeft, theme, activeStyle);
                        ThemedTextView.applyStyle(promptRight, theme, idleStyle);
                    }
                }

                // Called after the prompts are updated, so a caller reading them sees the new
                // state; it receives the inner SwitchButton, not this layout.
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(switchButton, isChecked);
                }
            }
        });

        // Runs last because it styles the prompts and the switch, which must already be inflated
        // and found.
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed on explicitly because a ViewGroup does not push its enabled state to its
        // children, so the inner switch would otherwise keep responding.
        switchButton.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public boolean isChecked() {
        return switchButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        switchButton.toggle();
    }

    public void setPromptLeft(int resId) {
        promptLeft.setText(resId);
    }

    public void setPromptRight(int resId) {
        promptRight.setText(resId);
    }

    @Override
    public void onThemeChanged(final AppTheme theme) {
        // TextUtils.equals treats two nulls as equal, so a theme with the same name, including a
        // null name before any theme was applied, is ignored.
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        themeName = theme.getName();
        switchButton.onThemeChanged(theme);

        final SwitchStyle switchStyle = theme.widgetSettings.switchButton;
        activeStyle = new TextStyle(theme.getTextStyle(switchStyle.getActiveLabelTextStyle()));
        idleStyle = new TextStyle(theme.getTextStyle(switchStyle.getIdleLabelTextStyle()));
        // promptLeft's selection mirrors the checked state, so this picks the same style pairing
        // the checked listener uses.
        if (promptLeft.isSelected()) {
            ThemedTextView.applyStyle(promptLeft, theme, idleStyle);
            ThemedTextView.applyStyle(promptRight, theme, activeStyle);
        } else {
            ThemedTextView.applyStyle(promptLeft, theme, activeStyle);
            ThemedTextView.applyStyle(promptRight, theme, idleStyle);
        }
    }

    public String getThemeName() {
        return themeName;
    }

}
