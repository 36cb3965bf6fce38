/*
 * Links or unlinks a Twitter account for a notification widget using the Twitter SDK's
 * TwitterAuthClient. The connect button starts authorization: on success the token, secret and
 * user name are stored in the widget and the user is shown, while on failure the connect block is
 * reset. The other button clears those three fields. A widget counts as connected when its secret
 * is non-null. onActivityResult passes results on to the auth client, which finishes the sign-in,
 * so the client created in onCreate must exist before any result arrives.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.R;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * The Twitter edit activity.
 *
 */
public final class TwitterEditActivity extends AbstractEditWidgetActivity {

    /**
     * Only the connect id is tested; any other view using this listener, here the disconnect
     * button, unlinks the account.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.connect) {
                connect();
            } else {
                disconnect();
            }
        }
    };
    private ConnectBlock connectBlock;
    /**
     * Created in onCreate; both connect and onActivityResult depend on it.
     */
    private TwitterAuthClient twitterAuthClient;

    private Twitter twitter;
    private TextView connectedText;

    public static Intent createIntent(Context context, int energy, Twitter twitter) {
        Intent intent = new Intent(context, TwitterEditActivity.class);
        intent.putExtra("projId", energy);
        intent.putExtra("id", twitter.getId());
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_twitter;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        connectBlock = findViewById(R.id.layout_connect);
        connectBlock.getConnect().setOnClickListener(clickListener);
        connectBlock.findViewById(R.id.button_twitter_disconnect).setOnClickListener(clickListener);

        connectedText = findViewById(R.id.twitter_connected_text);
    }

    @Override
    protected void onWidgetLoaded(Widget typedEditWidget) {
        super.onWidgetLoaded(typedEditWidget);

        this.twitter = (Twitter) getWidget();

        // Only the secret decides the state. A non-null secret gives state 2 and shows the stored
        // user name.
        if (twitter.getSecret() != null) {
            connectBlock.setState(2);
            connectedText.setVisibility(View.VISIBLE);
            showConnectedUser(twitter.getUsername());
        } else {
            connectBlock.setState(0);
            connectedText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Builds the same styled prompt as the Bluetooth screen, with "@" before the name. Only the
     * name part gets the colour, the size ratio (for example 18 over 12 gives 1.5) and a different
     * font when the user-name style names one.
     */
    private void showConnectedUser(String userName) {
        AppTheme appTheme = getAppTheme();

        TextStyle userNameStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle connectedStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

        ThemedTextView.applyStyle(connectedText, appTheme, connectedStyle);

        // Uppercasing happens before formatting, so indexOf finds the name as it appears in the
        // prompt.
        CharSequence name = userNameStyle.isUppercase() ? ("@" + userName).toUpperCase() : ("@" + userName);
        String connected = getString(R.string.prompt_twitter_connected, name);
        SpannableStringBuilder connectedBuilder = new SpannableStringBuilder(connected);
        int start = connected.indexOf(name + "");
        int end = start + name.length();
        int flags = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
        connectedBuilder.setSpan(new ForegroundColorSpan(appTheme.parseColor(userNameStyle)), start, end, flags);
        if (connectedStyle.getSize() != userNameStyle.getSize()) {
            float size = 1.0F * userNameStyle.getSize() / connectedStyle.getSize();
            connectedBuilder.setSpan(new RelativeSizeSpan(size), start, end, flags);
        }
        if (userNameStyle.getFontName() != null && !TextUtils.equals(connectedStyle.getFontName(), userNameStyle.getFontName())) {
            Typeface typeface = ThemeManager.getInstance().loadTypeface(this, userNameStyle.getFont(appTheme));
            connectedBuilder.setSpan(new TypefaceSpan(typeface), start, end, flags);
        }
        connectedText.setText(connectedBuilder);
    }

    public void connect() {
        // Holds state 1 while authorization is pending; success moves the block to 2 and failure
        // back to 0.
        connectBlock.setState(1, false);
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The token and secret come from the session's auth token and the user name from
                // the session, so a later onWidgetLoaded sees the account as connected.
                TwitterAuthToken session = result.data.getAuthToken();
                twitter.setToken(session.token);
                twitter.setSecret(session.secret);
                twitter.setUsername(result.data.getUserName());

                connectBlock.setState(2);

                TextView connectedText = findViewById(R.id.twitter_connected_text);
                connectedText.setVisibility(View.VISIBLE);
                showConnectedUser(twitter.getUsername());
            }

            @Override
            public void failure(TwitterException exception) {
                connectBlock.setState(0);
            }
        });
    }

    public void disconnect() {
        connectBlock.setState(0);

        // All three fields are cleared, so a null secret makes onWidgetLoaded show the account as
        // not connected next time.
        twitter.setSecret(null);
        twitter.setToken(null);
        twitter.setUsername(null);

        TextView connectedText = findViewById(R.id.twitter_connected_text);
        connectedText.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The auth client needs this forwarded result to finish signing in and to call the
        // authorize callback.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TWITTER;
    }

    /**
     * Left empty because connect and disconnect write the account fields directly into the widget.
     */
    @Override
    protected void applyChanges() {
    }

}
