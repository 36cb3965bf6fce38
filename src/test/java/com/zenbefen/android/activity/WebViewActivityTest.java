/*
 * Checks the in-app browser a link button opens, feeding a Robolectric WebView its history and
 * page-finished callbacks by hand. linkButton logs in, turns on widget 52's navigation bar and
 * browser option, and registers an activity that resolves VIEW intents for the manual URL. The
 * loaded helpers push a URL into the shadow's history and then call the activity's WebViewClient,
 * after which the back and next buttons are checked. The second test turns the WebView feature off
 * to show that openLinkButton then starts a VIEW intent in place of the activity.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser a link button opens: back, forward and open in the phone's browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Both URLs point at localhost, and PAGE_TWO sits under MANUAL so the history has two distinct
     * entries.
     */
    private static final String MANUAL = "http://localhost/manual";
    private static final String PAGE_TWO = "http://localhost/manual/mash";

    /** The project's link button, with the navigation bar and "open in browser" switched on. */
    private static LinkButton linkButton(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        LinkButton button = (LinkButton) UserProfile.INSTANCE.getProjectById(1).getWidget(52);
        button.setShowNavigationBar(true);
        button.setAllowInBrowser(true);
        // The package manager gets an activity for a VIEW intent on MANUAL, so such an intent can
        // be resolved in the test.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MANUAL)), browser);
        return button;
    }

    /** The WebView has loaded the page into its history and reports it finished. */
    private static void loaded(WebView webView, String url) {
        // The shadow WebView does not add loads to its history by itself, so the URL is pushed
        // before the finished callback.
        shadowOf(webView).pushEntryToHistory(url);
        loaded(webView);
    }

    private static void loaded(WebView webView) {
        // Uses the client the activity installed and the WebView's current URL, so it reports
        // whatever page back or next moved to.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    @Test
    public void browsesBackAndForwardAndOpensThePageInTheBrowser() throws Exception {
        try (Host host = new Host()) {
            shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
            LinkButton button = linkButton(host);
            // A plain Activity acts as the launcher; follow then picks up the activity it started.
            Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
            WebViewActivity.openLinkButton(dashboard, button, ThemeManager.getInstance().getCurrentTheme());
            WebViewActivity activity = (WebViewActivity) host.follow(dashboard);
            WebView webView = activity.findViewById(R.id.webview);
            View back = activity.findViewById(R.id.action_back);
            View next = activity.findViewById(R.id.action_next);

            assertEquals(MANUAL, shadowOf(webView).getLastLoadedUrl());
            assertEquals(button.getLabel(), activity.getTitle().toString());
            loaded(webView, MANUAL);
            // With one entry in the history, back starts disabled.
            assertFalse(back.isEnabled());

            // a link on the page leads on
            webView.loadUrl(PAGE_TWO);
            loaded(webView, PAGE_TWO);
            assertTrue(back.isEnabled());
            assertFalse(next.isEnabled());

            back.performClick();
            loaded(webView);
            // Back moves the history to MANUAL, and next becomes enabled once that page reports
            // finished.
            assertEquals(MANUAL, webView.getUrl());
            assertTrue(next.isEnabled());

            next.performClick();
            loaded(webView);
            assertEquals(PAGE_TWO, webView.getUrl());

            activity.findViewById(R.id.action_open_in_browser).performClick();
            // The browser intent carries the page on show, PAGE_TWO, not the button's original
            // URL.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(PAGE_TWO, browser.getDataString());

            // system back walks the page history before it leaves the screen
            activity.onBackPressed();
            assertEquals(MANUAL, webView.getUrl());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void withoutAWebViewTheLinkOpensInTheBrowser() throws Exception {
        try (Host host = new Host()) {
            // With the WebView feature off, openLinkButton starts a VIEW intent for the link from
            // the dashboard itself.
            shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false);
            Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
            WebViewActivity.openLinkButton(dashboard, linkButton(host), ThemeManager.getInstance().getCurrentTheme());
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(MANUAL, started.getDataString());
        }
    }
}
