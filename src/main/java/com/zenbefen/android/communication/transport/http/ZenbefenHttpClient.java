/*
 * Builds the Retrofit service for the current user's server, choosing the scheme, port and socket
 * setup from the user's settings. Both factories read the current user and wrap a bare IPv6
 * address in brackets. On API 21 and above they bind to the active network when one is found.
 * createDefault always allows SSL, while create allows it only when the host is not a local host.
 * The constructors configure an OkHttpClient through HttpClientHelper, and initService then fixes
 * the base URL and the Gson converter. Only writePin is exposed, and it runs synchronously.
 */
package com.zenbefen.android.communication.transport.http;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.net.Network;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.network.NetworkUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public final class ZenbefenHttpClient {

    private ZenbefenHttpService service;

    @TargetApi(21)
    private ZenbefenHttpClient(Resources resources, Network network, String serverUrl, String serverToken, int port, boolean allowSsl,
                            boolean isDebug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // This constructor applies the helper defaults and the network binding but sets no custom
        // DNS. The constructor below does the reverse.
        HttpClientHelper.applyDefaults(builder);
        HttpClientHelper.applyNetwork(builder, network);
        if (allowSsl) {
            HttpClientHelper.applySsl(builder, resources, serverUrl, serverToken);
        }
        if (isDebug) {
            AppLogger.enableHttpLogging(builder, "ZenbefenHttpClient");
        }
        initService(builder.build(), serverUrl, port, allowSsl);
    }

    private ZenbefenHttpClient(Resources resources, String serverUrl, String serverToken, int port, boolean allowSsl, boolean isDebug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The resolver is built from the server URL and token. This path skips applyDefaults.
        builder.dns(HttpClientHelper.createDns(serverUrl, serverToken));
        if (isDebug) {
            AppLogger.enableHttpLogging(builder, "ZenbefenHttpClient");
        }
        if (allowSsl) {
            HttpClientHelper.applySsl(builder, resources, serverUrl, serverToken);
        }

        initService(builder.build(), serverUrl, port, allowSsl);
    }

    public static ZenbefenHttpClient createDefault(BaseApplication app) {
        User user = app.getCurrentUser();

        String serverUrl = user.getUserServerUrl();
        // Turns "2001:db8::1" into "[2001:db8::1]" so it can be placed in a URL. A value that
        // already contains "[" is left as is.
        if (serverUrl.contains(":") && !serverUrl.contains("[")) {
            serverUrl = String.format("[%s]", serverUrl);
        }

        boolean isDebug = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network network = NetworkUtils.findActiveNetwork(app
                    .getConnectivityManager());
            if (network != null) {
                return new ZenbefenHttpClient(app.getResources(), network, serverUrl, user.server, user.port, true, isDebug);

            }
        }
        return new ZenbefenHttpClient(app.getResources(), serverUrl, user.server, user.port, true, isDebug);
    }

    public static ZenbefenHttpClient create(BaseApplication app) {
        User user = app.getCurrentUser();

        String serverUrl = user.getUserServerUrl();
        if (serverUrl.contains(":") && !serverUrl.contains("[")) {
            serverUrl = String.format("[%s]", serverUrl);
        }

        // With SSL off, initService uses plain http on port 8080 and ignores the user's port.
        boolean allowSsl = !HostNames.isLocalHost(serverUrl);
        boolean isDebug = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network network = NetworkUtils.findActiveNetwork(app
                    .getConnectivityManager());
            if (network != null) {
                return new ZenbefenHttpClient(app.getResources(), network, serverUrl, user.server, user.port, allowSsl, isDebug);

            }
        }
        return new ZenbefenHttpClient(app.getResources(), serverUrl, user.server, user.port, allowSsl, isDebug);
    }

    private void initService(OkHttpClient client, String host, int port, boolean allowSsl) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        String url;
        if (allowSsl) {
            if (HostNames.isLocalHost(host)) {
                if (port <= 0) {
                    url = String.format(Locale.ENGLISH, "https://%s:9443/", host);
                } else {
                    url = String.format(Locale.ENGLISH, "https://%s:%d/", host, port);
                }
            } else {
                url = String.format(Locale.ENGLISH, "https://%s/", host);
            }
        } else {
            url = String.format(Locale.ENGLISH, "http://%s:8080/", host);
        }
        retrofitBuilder.baseUrl(url);

        retrofitBuilder.client(client);

        // Uses the app's shared Gson setup, so replies parse with the same rules as elsewhere in
        // the app.
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(GsonFactory.createGson()));

        service = retrofitBuilder.build().create(ZenbefenHttpService.class);
    }

    /**
     * The varargs become a list, so this call picks the PUT overload that sends the values as a
     * JSON array body, e.g. ["1","0"]. execute blocks the calling thread and throws IOException on
     * a transport failure, while an HTTP error status comes back as a Response.
     */
    public Response<Void> writePin(String token, String pin, String... values) throws IOException {
        return service.writePin(token, pin, Arrays.asList(values)).execute();
    }
}
