/*
 * Adds a line to the shared about screen that shows which server the signed-in user is on, styled
 * to match the current theme. onCreate runs the parent setup first. It then formats the current
 * user's server host, together with the lowercased app id, into a string resource. applyTheme
 * styles that line with the theme's device description text style, but only once onCreate has
 * bound the view.
 */
package cc.zenbefen.appexport.activity;

import android.os.Bundle;
import android.widget.TextView;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.Locale;

public final class AboutActivity extends com.zenbefen.android.activity.AboutActivity {

    private TextView serverText;

    @Override
    protected TextView[] getTextViews() {
        // An empty array gives the parent no extra text views to handle on this screen.
        return new TextView[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = ((BaseApplication) getApplication()).getCurrentUser();

        serverText = findViewById(R.id.server);
        serverText.setText(getString(R.string.format_server, HostNames.formatHostName(user.server, getString(R.string.zenbefen_app_id).toLowerCase(Locale.ENGLISH))));
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle());

        if (serverText != null) {
            ThemedTextView.applyStyle(serverText, appTheme, textStyle);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_about;
    }

}
