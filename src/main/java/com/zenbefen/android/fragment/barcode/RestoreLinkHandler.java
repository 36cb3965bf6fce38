/*
 * Claims scanned restore links and hands their token and email to the subclass. A value matches if
 * it starts with the app-scheme prefix built from string resources or with the http prefix built
 * from the given server and restore path. Anything else returns false, so later listeners in
 * QrScanFragment still get the value.
 */
package com.zenbefen.android.fragment.barcode;

import android.content.Context;
import android.net.Uri;

import com.zenbefen.android.AppResources;

import java.util.Locale;

public abstract class RestoreLinkHandler implements QrScanListener {

    private final String appRestorePrefix;
    private final String webRestorePrefix;

    protected RestoreLinkHandler(Context context, String server) {
        String scheme = context.getString(AppResources.StringRes.app_scheme);
        String restorePath = context.getString(AppResources.StringRes.app_host_restore_path);
        String appHost = context.getString(AppResources.StringRes.app_host_restore);

        appRestorePrefix = String.format(Locale.ENGLISH, "%s://%s", scheme, appHost);
        webRestorePrefix = String.format(Locale.ENGLISH, "http://%s%s", server, restorePath);
    }

    @Override
    public final boolean onScanResult(String result) {
        // A plain, case-sensitive prefix test on the raw text.
        if (result.startsWith(appRestorePrefix) || result.startsWith(webRestorePrefix)) {
            return handleLink(Uri.parse(result));
        }
        return false;
    }

    private boolean handleLink(Uri restoreLink) {
        String token = restoreLink.getQueryParameter("token");
        String email = restoreLink.getQueryParameter("email");

        // Both parameters must be present, though an empty value still counts. A matching link
        // missing either returns false and falls through to the next listener.
        if (token != null && email != null) {
            onCredentialsFound(token, email);
            return true;
        }
        return false;
    }

    protected abstract void onCredentialsFound(String token, String email);

}
