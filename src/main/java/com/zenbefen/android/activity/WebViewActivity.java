/*
 * Shows a web page inside the app with an optional bar for back, forward and open-in-browser. If
 * no web view is available, it passes the URL to an external browser instead. The static openers
 * pack the url, title, theme name, colour and bar flags into intent extras. onCreate reads those
 * extras, installs a client that toggles the loader and the back and forward buttons around each
 * page load, and loads the URL. A non-null themeName switches theming to the passed colour:
 * applyTheme, applyHeaderStyle, applyStatusBarColor and getAppTheme all branch on it. Until
 * onCreate stores it, themeName is null and the current theme applies.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.OffsetImageButton;

public class WebViewActivity extends AbstractActivity {

    private ProgressBar progressBar;
    private WebView webView;

    private View navigationBar;
    private OffsetImageButton backButton;
    private OffsetImageButton nextButton;
    private OffsetImageButton openInBrowserButton;

    private String themeName;
    private int color;

    public static void openUrlWithTheme(@NonNull Context context, @NonNull String url, @NonNull AppTheme theme) {
        // The theme's name and header background colour become the page's theme and tint.
        openUrlWithTitle(context, url, theme.getName(), theme.parseColor(theme.header.getBackgroundColor()));
    }

    public static void openUrlWithTitle(@NonNull Context context, @NonNull String url, @NonNull String themeName, int color) {
        // The URL itself doubles as the toolbar title.
        openUrl(context, url, url, themeName, color);
    }

    public static void openUrl(@NonNull Context context, @NonNull String url, @NonNull String title, @NonNull String themeName, int color) {
        // openUrl sets no navigationBar or openInBrowser extras, so onCreate reads both as false
        // and hides the bar and the browser button.
        if (DimensionUtils.isWebViewAvailable(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("theme", themeName);
            intent.putExtra("color", color);
            intent.putExtra("title", title);
            context.startActivity(intent);
        } else {
            // fall back to an external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no installed app can handle the URL, a long toast is shown instead of starting an
            // intent that would fail.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, AppResources.StringRes.error_intent_no_web, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void openLinkButton(@NonNull Context context, @NonNull LinkButton linkButton, @NonNull AppTheme theme) {
        String url = linkButton.getUrl();
        // A null or empty URL opens nothing and shows no message.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (DimensionUtils.isWebViewAvailable(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", linkButton.getLabel());
            intent.putExtra("url", url);
            intent.putExtra("navigationBar", linkButton.isShowNavigationBar());
            intent.putExtra("openInBrowser", linkButton.isAllowInBrowser());
            intent.putExtra("theme", theme.getName());
            // This path tints with the theme's primary colour, whereas openUrlWithTheme uses the
            // header background colour.
            intent.putExtra("color", theme.getPrimaryColor());
            context.startActivity(intent);
        } else {
            // fall back to an external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, AppResources.StringRes.error_intent_no_web, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.act_web_view);

        // The toolbar's up action closes the screen at once, unlike the back key, which first
        // walks back through the web history.
        setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(AppResources.IdRes.progress);
        // The loader stays hidden until the first onPageStarted callback shows it.
        progressBar.setVisibility(View.GONE);

        navigationBar = findViewById(AppResources.IdRes.navigation_bar);
        backButton = (OffsetImageButton) findViewById(AppResources.IdRes.action_back);
        nextButton = (OffsetImageButton) findViewById(AppResources.IdRes.action_next);
        openInBrowserButton = (OffsetImageButton) findViewById(AppResources.IdRes.action_open_in_browser);

        webView = (WebView) findViewById(AppResources.IdRes.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // After each page finishes, each of back and forward is either enabled at full
                // opacity or disabled at half opacity, depending on the web view's history.
                if (webView.canGoBack()) {
                    backButton.setEnabled(true);
                    backButton.setAlpha(1f);
                } else {
                    backButton.setEnabled(false);
                    backButton.setAlpha(0.5f);
                }

                if (webView.canGoForward()) {
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1f);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setAlpha(0.5f);
                }
            }
        });
        // A plain chrome client is installed and JavaScript is enabled for every page opened here.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        themeName = intent.getStringExtra("theme");
        // Color.GREEN is used only when the intent carries no colour extra.
        color = intent.getIntExtra("color", Color.GREEN);

        // The bar is shown only when the navigationBar extra is explicitly true.
        if (!intent.getBooleanExtra("navigationBar", false)) {
            navigationBar.setVisibility(View.GONE);
        }

        if (!intent.getBooleanExtra("openInBrowser", false)) {
            openInBrowserButton.setVisibility(View.GONE);
        } else {
            //in case if there are no activities handling url. no need to show it.
            if (new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(getPackageManager()) == null) {
                openInBrowserButton.setVisibility(View.GONE);
            }
        }

        backButton.setOnClickListener(navigationClickListener);
        nextButton.setOnClickListener(navigationClickListener);
        openInBrowserButton.setOnClickListener(navigationClickListener);

        setTitle(title);
        webView.loadUrl(url);

        // Loading is asynchronous, so both buttons start disabled and are first updated in
        // onPageFinished.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
        backButton.setEnabled(false);
        backButton.setAlpha(0.5f);
    }

    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by identity. Any other view, here the open-in-browser button,
            // opens the page currently shown, which after navigation may differ from the initial
            // URL.
            if (v == backButton) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (v == nextButton) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                startActivity(browserIntent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The back key steps back through the page history first and leaves the screen only when
        // there is nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme theme = getAppTheme();

        // With a passed theme name, the loader and bar take the passed colour. Otherwise the bar
        // uses the header background and the loader uses the project's loader colour and alpha.
        if (themeName != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            navigationBar.setBackgroundColor(color);
        } else {
            navigationBar.setBackgroundColor(theme.parseColor(theme.header.getBackgroundColor()));
            ProjectStyle projectStyle = theme.projectStyle;
            progressBar.getIndeterminateDrawable().setColorFilter(theme.parseColor(projectStyle.getLoaderIndicatorColor(),
                    projectStyle.getLoaderIndicatorAlpha()), PorterDuff.Mode.SRC_ATOP);
        }

        // All three bar buttons are tinted with the header text colour of the theme that
        // getAppTheme resolves.
        int textColor = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()));
        backButton.setColorFilter(textColor);
        nextButton.setColorFilter(textColor);
        openInBrowserButton.setColorFilter(textColor);
    }

    @Override
    protected void applyHeaderStyle() {
        super.applyHeaderStyle();

        if (themeName != null) {
            // The toolbar is recoloured only for a passed theme name; otherwise the base header
            // style stands.
            toolbar.setBackgroundColor(color);
        }
    }

    @Override
    protected void applyStatusBarColor(int primaryDarkColor, @NonNull AppTheme theme) {
        if (themeName != null) {
            AppTheme appTheme = getAppTheme();
            // The stored colour replaces primaryDarkColor, and the name-resolved theme replaces
            // the theme argument.
            super.applyStatusBarColor(this.color, appTheme);
        } else {
            super.applyStatusBarColor(primaryDarkColor, theme);
        }
    }

    @Override
    public AppTheme getAppTheme() {
        if (themeName != null) {
            // The theme is looked up by its passed name, with getThemeOrDefault falling back when
            // the name is not found.
            return ThemeManager.getInstance().getThemeOrDefault(themeName);
        }
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    protected boolean isConnectRequired() {
        return false;
    }
}
