/*
 * Builds an about screen that subclasses share. onCreate inflates the subclass layout, fills the
 * version and account lines from the application object and the current user, and hides the
 * send-logs and remove-logs actions. It also makes the acknowledgements row open another screen
 * with a slide animation. applyTheme styles the top bar, the title, the action rows and the
 * subclass's extra rows from the current theme, giving each row an arrow tinted in the row's text
 * colour. The optional views are looked up once into fields and null-checked, so a layout may
 * leave them out.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public abstract class AboutActivity extends AbstractActivity {

    private TextView titleView;
    private TextView versionView;
    private TextView accountView;

    private TextView sendLogsView;
    private TextView acknowledgementsView;
    private TextView removeLogsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must be set before any findViewById lookup below, or every lookup
        // comes back null.
        setContentView(getLayoutId());

        setTitle(AppResources.StringRes.title_about);
        enableBackNavigation();

        BaseApplication baseApplication = (BaseApplication) getApplication();
        // The account line below reads user.login, so a current user is needed whenever the layout
        // has an account view.
        User user = baseApplication.getCurrentUser();

        titleView = (TextView) findViewById(AppResources.IdRes.title);

        versionView = (TextView) findViewById(AppResources.IdRes.version);
        if (versionView != null) {
            String version = baseApplication.getAppVersion();
            versionView.setText(getString(AppResources.StringRes.format_version, version));
        }

        accountView = (TextView) findViewById(AppResources.IdRes.account);
        if (accountView != null) {
            accountView.setText(getString(AppResources.StringRes.format_account, user.login));
        }

        sendLogsView = (TextView) findViewById(AppResources.IdRes.action_send_logs);
        if (sendLogsView != null) {
            // Both log actions are hidden whatever the layout says, though applyTheme still styles
            // them if they are present.
            sendLogsView.setVisibility(View.GONE);
        }
        removeLogsView = (TextView) findViewById(AppResources.IdRes.action_remove_logs);
        if (removeLogsView != null) {
            removeLogsView.setVisibility(View.GONE);
        }

        acknowledgementsView = (TextView) findViewById(AppResources.IdRes.action_acknowledgements);
        if (acknowledgementsView != null) {
            acknowledgementsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), AcknowledgementsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(AppResources.AnimRes.slide_from_right, AppResources.AnimRes.slide_to_left);
                }
            });
        }
    }

    /**
     * Rows the subclass adds. applyTheme loops over the result directly, so return an empty array
     * rather than null; each row gets the action-row text style and a tinted arrow.
     */
    protected abstract TextView[] getTextViews();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation keeps this screen's successor in place while this one slides down.
        overridePendingTransition(AppResources.AnimRes.stay, AppResources.AnimRes.slide_down);
    }

    @Override
    protected boolean shouldBindService() {
        return true;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        View topLayout = findViewById(AppResources.IdRes.layout_top);
        ExportStyle.ProjectMenuStyle projectMenuStyle = appTheme.export.getProjectMenuStyle();
        // layout_top is not null-checked, so every subclass layout must contain it.
        topLayout.setBackgroundColor(appTheme.parseColor(projectMenuStyle.getBackgroundColor()));

        TextStyle textStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceAddTextStyle());

        if (titleView != null) {
            ThemedTextView.applyStyle(titleView, appTheme, textStyle);
            // The size and colour are set after applyStyle so they override whatever the shared
            // text style set for the title.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            titleView.setTextColor(appTheme.getPrimaryColor());
        }

        // A single colour taken from the row text style tints all arrows, so each arrow matches
        // its row's text.
        int color = appTheme.parseColor(textStyle);

        if (acknowledgementsView != null) {
            ThemedTextView.applyStyle(acknowledgementsView, appTheme, textStyle);
            tintArrow(acknowledgementsView, color);
        }

        if (sendLogsView != null) {
            ThemedTextView.applyStyle(sendLogsView, appTheme, textStyle);
            tintArrow(sendLogsView, color);
        }

        if (removeLogsView != null) {
            ThemedTextView.applyStyle(removeLogsView, appTheme, textStyle);
            tintArrow(removeLogsView, color);
        }

        for (TextView view : getTextViews()) {
            ThemedTextView.applyStyle(view, appTheme, textStyle);
            tintArrow(view, color);
        }

        // The account and version lines use the devices description style, not the action-row
        // style.
        TextStyle version = appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle());
        ThemedTextView.applyStyle(accountView, appTheme, version);
        ThemedTextView.applyStyle(versionView, appTheme, version);
    }

    private void tintArrow(TextView textView, int color) {
        // A fresh drawable is fetched for each row. mutate() gives it its own state, so the colour
        // filter does not leak to other users of the same drawable resource. The arrow goes in the
        // end slot (right in left-to-right layouts). If the drawable cannot be loaded, the row is
        // left without an arrow.
        Drawable rightSign = ContextCompat.getDrawable(this, AppResources.DrawableRes.icn_arrow_move);
        if (rightSign != null) {
            rightSign = rightSign.mutate();
            rightSign.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightSign, null);
        }
    }

    @Override
    protected boolean isConnectRequired() {
        return false;
    }

    protected abstract int getLayoutId();
}
