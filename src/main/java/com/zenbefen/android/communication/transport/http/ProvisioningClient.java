/*
 * Builds a Retrofit client that talks plain HTTP to a device at a given host, to send it Wi-Fi and
 * server settings and to read its board information. The static create method looks for the active
 * Network on API 21 and above, and routes sockets through it when one is found. Both constructor
 * paths get their OkHttpClient from createHttpClientBuilder, then hand it to the constructor that
 * builds the service. create sets isDebug to false and never changes it, so HTTP logging is not
 * enabled through create.
 */
package com.zenbefen.android.communication.transport.http;

import android.annotation.TargetApi;
import android.net.Network;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;
import com.zenbefen.android.network.NetworkUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public final class ProvisioningClient {

    private ProvisioningService service;

    private ProvisioningClient(String host, boolean isDebug) {
        this(createHttpClientBuilder(isDebug).build(), host);
    }

    @TargetApi(21)
    private ProvisioningClient(Network network, String host, boolean isDebug) {
        // The Network's socket factory opens every connection of this client on that network
        // instead of the system default route.
        this(createHttpClientBuilder(isDebug).socketFactory(network.getSocketFactory()).build(), host);
    }

    private ProvisioningClient(OkHttpClient httpClient, String host) {
        service = new Retrofit.Builder()
                .baseUrl("http://" + host)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ProvisioningService.class);
    }

    private static OkHttpClient.Builder createHttpClientBuilder(boolean isDebug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A request fails after 5 seconds without a connection or without data to read. An
        // unreachable device therefore fails fast.
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);

        if (isDebug) {
            AppLogger.enableHttpLogging(builder, "ProvisioningClient");
        }

        return builder;
    }

    public static ProvisioningClient create(BaseApplication app, String host) {
        boolean isDebug = false;
        // Below API 21, or when no active network is found, the client falls back to the default
        // socket factory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network network = NetworkUtils.findActiveNetwork(app
                    .getConnectivityManager());
            if (network != null) {
                return new ProvisioningClient(network, host, isDebug);

            }
        }
        return new ProvisioningClient(host, isDebug);
    }

    /**
     * Only passes the six settings on to the service; the returned Call has not run yet and must
     * be executed or enqueued by the caller.
     */
    public Call<ConfigResponse> postConfig(String ssid, String pass, String zenbefenServer, String host, String port, String sslPort) {
        return service.postConfig(ssid, pass, zenbefenServer, host, port, sslPort);
    }

    public Call<BoardInfo> getBoardInfo() {
        return service.getBoardInfo();
    }

    private interface ProvisioningService {

        /**
         * The settings travel as query parameters of a GET, for example
         * "/config?ssid=...&pass=...&port_ssl=...". The leading slash makes the path absolute from
         * the host root.
         */
        @GET("/config")
        Call<ConfigResponse> postConfig(@Query("ssid") String ssid,
                                        @Query("pass") String pass,
                                        @Query("zenbefen") String server,
                                        @Query("host") String host,
                                        @Query("port") String port,
                                        @Query("port_ssl") String sslPort);

        @GET("/board_info.json")
        Call<BoardInfo> getBoardInfo();
    }

}
