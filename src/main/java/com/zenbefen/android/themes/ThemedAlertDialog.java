/*
 * Shows a modal alert styled from the current AppTheme and configured through the nested Builder.
 * The builder collects title, message, cancel flags and, for up to two buttons, string resource
 * ids and listeners. The constructor inflates the alert layout, colors it from the theme's picker
 * settings, hides any part left unset and sizes the window. A button click runs its listener and
 * then dismisses the dialog.
 */
package com.zenbefen.android.themes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.util.DimensionUtils;

public class ThemedAlertDialog extends Dialog {

    /**
     * Each button has its own listener type, and each listener receives the dialog before it is
     * dismissed.
     */
    public interface PositiveClickListener {
        void onClick(Dialog dialog);
    }

    public interface NegativeClickListener {
        void onClick(Dialog dialog);
    }

    private TextView titleView;
    private TextView contentView;

    private Button positiveButton;
    private Button negativeButton;

    /**
     * Setters return the builder for chaining; create passes it to the constructor, whose click
     * handlers keep reading the listeners from it.
     */
    public static class Builder {
        private CharSequence title;
        private CharSequence message;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        /**
         * -1 means no button, and the constructor hides it; any other value is used as a string
         * resource id.
         */
        private int positiveButtonText = -1;
        /**
         * A no-op default, so a button set without a listener still just dismisses.
         */
        private PositiveClickListener positiveListener = new PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
            }
        };

        private int negativeButtonText = -1;
        private NegativeClickListener negativeListener = new NegativeClickListener() {
            @Override
            public void onClick(Dialog dialog) {
            }
        };

        public Builder() {
        }

        public ThemedAlertDialog create(Context context) {
            return new ThemedAlertDialog(context, this);
        }

        public Builder setTitle(CharSequence text) {
            this.title = text;
            return this;
        }

        public Builder setMessage(CharSequence text) {
            this.message = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Keeps the current listener, which is the no-op unless one was set earlier.
         */
        public Builder setPositiveButton(int text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder setPositiveButton(int text, PositiveClickListener positiveClickListener) {
            this.positiveButtonText = text;
            this.positiveListener = positiveClickListener;
            return this;
        }

        public Builder setNegativeButton(int text, NegativeClickListener negativeClickListener) {
            this.negativeButtonText = text;
            this.negativeListener = negativeClickListener;
            return this;
        }
    }

    ThemedAlertDialog(final Context context, final Builder builder) {
        super(context, ThemeManager.getInstance().getDialogThemeRes());

        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.alert, null);

        setContentView(view);

        titleView = (TextView) view.findViewById(AppResources.IdRes.title);
        contentView = (TextView) view.findViewById(AppResources.IdRes.content);

        positiveButton = (Button) view.findViewById(AppResources.IdRes.action_positive);
        negativeButton = (Button) view.findViewById(AppResources.IdRes.action_negative);

        // applyTheme needs the four view fields assigned above.
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getCurrentTheme();
        applyTheme(view, themeManager, appTheme);

        //------

        if (TextUtils.isEmpty(builder.title)) {
            // TextUtils.isEmpty treats null and "" alike, so an unset title or message is taken
            // out of the layout.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
        }

        if (TextUtils.isEmpty(builder.message)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(builder.message);
            // The message uses size 15 through DimensionUtils, and LinkMovementMethod makes links
            // in a spanned message tappable.
            DimensionUtils.setTextSize(contentView, 15);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // -1 is the builder default, meaning no positive button was set.
        if (builder.positiveButtonText == -1) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(builder.positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it still sees the dialog showing.
                    builder.positiveListener.onClick(ThemedAlertDialog.this);
                    ThemedAlertDialog.this.dismiss();
                }
            });
        }

        if (builder.negativeButtonText == -1) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(builder.negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.negativeListener.onClick(ThemedAlertDialog.this);
                    ThemedAlertDialog.this.dismiss();
                }
            });
        }

        Window window = getWindow();
        if (window != null) {
            //locking dialog width to 3/4 of the screen
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Starts from the current attributes, so only width, height and gravity change.
            lp.copyFrom(window.getAttributes());

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Multiplying before dividing keeps integer rounding to a single step, e.g. 1080 px
            // gives 810.
            lp.width = 3 * screenWidth / 4;

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            window.setAttributes(lp);
        }

        // Applied after layout from the builder flags, which are both true by default.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    /**
     * Colors come from the picker section. The title uses the header text style, the message and
     * both buttons use the pin type style's color at full alpha, the background is a rounded
     * drawable, and links use the primary color.
     */
    private void applyTheme(View view, ThemeManager themeManager, AppTheme appTheme) {
        Picker theme = appTheme.widgetSettings.picker;

        TextStyle titleTextStyle = appTheme.getTextStyle(theme.getHeaderTextStyle());
        Typeface titleTypeface = themeManager.loadTypeface(getContext(), titleTextStyle.getFont(appTheme));
        int contentColor = appTheme.parseColor(appTheme.getTextStyle(appTheme.widgetSettings.picker.getPinTypeTextStyle()).getColor());

        view.setBackground(ThemeUtils.createRoundedDrawable(view.getContext(), appTheme.parseColor(theme.getBackgroundColor())));

        titleView.setTextColor(appTheme.parseColor(titleTextStyle.getColor()));
        titleView.setTypeface(titleTypeface);
        // SUBPIXEL_TEXT_FLAG is OR-ed in, so the existing paint flags are kept.
        titleView.setPaintFlags(titleView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        contentView.setTextColor(contentColor);
        // The message reuses the title typeface rather than loading one from its own style.
        contentView.setTypeface(titleTypeface);
        contentView.setPaintFlags(contentView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        contentView.setLinkTextColor(appTheme.getPrimaryColor());

        positiveButton.setTextColor(contentColor);
        negativeButton.setTextColor(contentColor);
    }

}
