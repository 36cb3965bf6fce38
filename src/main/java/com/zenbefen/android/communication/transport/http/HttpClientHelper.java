/*
 * Static helpers, each of which changes an OkHttp builder passed in by the caller. They set
 * timeouts and retries, bind the client to one network, install the SSL setup for a server host,
 * or add a DNS with a fallback host. None of them builds a client; the caller picks which to apply
 * and then builds.
 */
package com.zenbefen.android.communication.transport.http;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.net.Network;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.util.SslContexts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * Shared OkHttp setup of the app's HTTP clients.
 */
final class HttpClientHelper {

    /**
     * The connect timeout is 15 seconds; reads and writes share the 30-second value.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 30;

    private HttpClientHelper() {
    }

    static void applyDefaults(OkHttpClient.Builder builder) {
        builder.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
    }

    /**
     * Opens sockets and resolves names on the given network instead of the default one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void applyNetwork(OkHttpClient.Builder builder, final Network network) {
        // Both the socket factory and the DNS are bound to network; with only the socket factory,
        // names would still resolve on the default network.
        builder.socketFactory(network.getSocketFactory());
        builder.dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                return Arrays.asList(network.getAllByName(hostname));
            }
        });
    }

    /**
     * Installs the SSL context of the server host (its CA and client certificate for the known
     * servers; any certificate for a custom server, which then also skips the host name check).
     */
    static void applySsl(OkHttpClient.Builder builder, Resources resources, String serverUrl, String host) {
        try {
            // Any exception while building the context is logged and swallowed, leaving the
            // builder with OkHttp's default socket factory and host name check, so this method
            // never throws.
            SslContexts.SslBundle bundle = SslContexts.contextForHost(resources, host);
            builder.sslSocketFactory(bundle.context.getSocketFactory(), bundle.trustManager);
            // Hosts are compared with String.equals, so only an exact match with
            // HostNames.CLOUD_SERVER or HostNames.QA_SERVER keeps the default host name check.
            if (!HostNames.CLOUD_SERVER.equals(host) && !HostNames.QA_SERVER.equals(host)) {
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.error("HttpClientHelper", "ssl for " + serverUrl, e);
        }
    }

    /**
     * Resolves the server URL's host; when that name can't be resolved, the user's main server
     * host is tried instead.
     */
    static Dns createDns(final String serverUrl, final String host) {
        return new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                try {
                    return Dns.SYSTEM.lookup(hostname);
                } catch (UnknownHostException e) {
                    // The fallback applies only when the failing name equals serverUrl exactly and
                    // differs from host. Any other name, or a null host, rethrows the original
                    // exception.
                    if (host != null && !host.equals(hostname) && hostname.equals(serverUrl)) {
                        // If this second lookup also fails, its own UnknownHostException reaches
                        // OkHttp.
                        return Dns.SYSTEM.lookup(host);
                    }
                    throw e;
                }
            }
        };
    }
}
