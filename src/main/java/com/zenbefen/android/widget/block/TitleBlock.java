/*
 * Base row view that inflates a layout, binds an icon and a title, and colors both from the app
 * theme. Construction runs initViews, which inflates getLayoutResId and then calls the bindViews
 * hook, so subclasses choose their layout and find their extra views. onThemeChanged picks a block
 * color from the type attribute and passes it to applyThemeColors, the hook that subclasses
 * extend. The setIcon methods follow the same rule: a non-zero iconColor wins over the block
 * color, unless tinting is disabled.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class TitleBlock extends ConstraintLayout implements ThemeChangeListener {

    private ImageView  icon;
    private TextView   title;
    /**
     * Zero means no override and the block color is used, so a fully transparent color cannot
     * serve as an override.
     */
    private int        iconColor        = 0;
    private boolean    iconTintDisabled = false;
    private boolean    titleColorLocked = false;
    /**
     * Block color from the last applied theme; white until a theme has been applied.
     */
    private int        defaultColor     = Color.WHITE;
    /**
     * Read from the blockType attribute: 1 selects the primary color, 2 the color tagged red, and
     * any other value the name text style's color.
     */
    private final int  type;

    /**
     * Name of the last applied theme; onThemeChanged skips a theme with the same name.
     */
    private String themeName;

    public TitleBlock(Context context) {
        super(context);
        this.type = 0;

        // initViews runs inside the superclass constructor chain, so subclass bindViews overrides
        // run before subclass field initializers; a subclass field given an initializer would be
        // reset after bindViews assigned it.
        initViews(context);
    }

    public TitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        if (attrs != null) {
            TypedArray a = context.getTheme()
                                  .obtainStyledAttributes(attrs, AppResources.AttrIds.TitleBlock, 0, 0);
            // type is assigned only after initViews, so bindViews cannot rely on getType; a
            // missing blockType gives 0, the text-style branch.
            type = a.getInteger(AppResources.AttrIds.TitleBlock_blockType, 0);
            a.recycle();

            applyAttributes(context, attrs);
        } else {
            type = 0;
        }
    }

    public TitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

        if (attrs != null) {
            TypedArray a = context.getTheme()
                                  .obtainStyledAttributes(attrs, AppResources.AttrIds.TitleBlock, 0, 0);
            type = a.getInteger(AppResources.AttrIds.TitleBlock_blockType, 0);
            a.recycle();

            applyAttributes(context, attrs);
        } else {
            type = 0;
        }
    }

    private void initViews(Context context) {
        // Inflates with this ConstraintLayout as the parent; the lookups below need views with the
        // icon and title ids in every layout that getLayoutResId returns.
        View.inflate(context, getLayoutResId(), this);

        final Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(AppResources.DimenIds.block_padding);
        setPaddingRelative(padding, 0, padding, 0);
        setMinimumHeight(resources.getDimensionPixelOffset(AppResources.DimenIds.block_height));

        icon = (ImageView) findViewById(AppResources.IdRes.icon);
        title = (TextView) findViewById(AppResources.IdRes.title);

        bindViews();
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme()
                              .obtainStyledAttributes(attrs, AppResources.AttrIds.TitleBlock, 0, 0);
        int iconResId = 0;
        try {
            title.setText(a.getString(AppResources.AttrIds.TitleBlock_blockTitle));

            iconResId = a.getResourceId(AppResources.AttrIds.TitleBlock_blockIcon, 0);
        } finally {
            a.recycle();
        }

        // Zero means the attribute is absent, so the icon from the layout stays.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        }
    }

    protected int getLayoutResId() {
        return AppResources.LayoutRes.block_title;
    }

    protected void bindViews() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the current theme after inflation from XML; a block built in code gets its
        // colors only when applyTheme or onThemeChanged is called.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public int getType() {
        return type;
    }

    @Override
    public final void onThemeChanged(AppTheme appTheme) {
        // Themes are compared by name, so re-applying a changed theme that keeps its name does
        // nothing. themeName starts null, so the first named theme always proceeds.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }

        themeName = appTheme.getName();

        if (type == 1) {
            defaultColor = appTheme.getPrimaryColor();
        } else if (type == 2) {
            defaultColor = appTheme.getColorByTag("red");
        } else {
            TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getNameTextStyle());
            defaultColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
        }

        applyThemeColors(appTheme, defaultColor);
    }

    public void applyTheme(AppTheme appTheme) {
        onThemeChanged(appTheme);
    }

    public String getThemeName() {
        return themeName;
    }

    protected void applyThemeColors(AppTheme appTheme, int color) {
        TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getNameTextStyle());
        // The title's text style is applied even when its color is locked; only the color call
        // below is skipped.
        ThemedTextView.applyStyle(title, appTheme, textStyle);

        if (!titleColorLocked) {
            title.setTextColor(color);
        }
        if (!iconTintDisabled) {
            if (iconColor == 0) {
                icon.setColorFilter(color);
            } else {
                icon.setColorFilter(iconColor);
            }
        }
    }

    public void setIcon(String name) {
        icon.setImageResource(DeviceIcons.getIconResOrDefault(name, icon.getContext()));
        if (!iconTintDisabled) {
            if (iconColor == 0) {
                icon.setColorFilter(defaultColor);
            } else {
                icon.setColorFilter(iconColor);
            }
        }
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        if (!iconTintDisabled) {
            if (iconColor == 0) {
                icon.setColorFilter(defaultColor);
            } else {
                icon.setColorFilter(iconColor);
            }
        }
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        if (!iconTintDisabled) {
            if (iconColor == 0) {
                icon.setColorFilter(defaultColor);
            } else {
                icon.setColorFilter(iconColor);
            }
        }
    }

    /**
     * Setting a color turns tinting back on, even after disableIconTint.
     */
    public void setIconColor(int color) {
        iconColor = color;
        icon.setColorFilter(iconColor);
        iconTintDisabled = false;
    }

    public int getColor() {
        return defaultColor;
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        this.title.setText(resId);
    }

    public void disableIconTint() {
        this.iconTintDisabled = true;
        this.icon.clearColorFilter();
    }

    public void lockTitleColor() {
        this.titleColorLocked = true;
    }

    protected ImageView getIcon() {
        return icon;
    }

    public void setTitleAlpha(float alpha) {
        title.setAlpha(alpha);
    }

    protected void setIconAlpha(float alpha) {
        icon.setAlpha(alpha);
    }
}
