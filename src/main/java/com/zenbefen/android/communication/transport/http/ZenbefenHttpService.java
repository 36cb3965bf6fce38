/*
 * Declares the Retrofit endpoints on the user's server. Each path starts with a token segment
 * followed by an action, and the paths are relative, so they append to the base URL set in
 * ZenbefenHttpClient.
 */
package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.communication.transport.http.request.EmailRequest;
import com.zenbefen.android.communication.transport.http.request.NotificationRequest;
import com.zenbefen.android.model.Project;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.Path;

interface ZenbefenHttpService {

    @GET("{qr_token}/clone")
    Call<Project> getClonedProject(@Path("qr_token") String qrToken);

    @GET("{auth_token}/project")
    Call<Project> getProject(@Path("auth_token") String authToken);

    @GET("{auth_token}/isHardwareConnected")
    Call<Boolean> isHardwareOnline(@Path("auth_token") String authToken);

    /**
     * The two notify overloads differ only in body type: NotificationRequest goes to "/notify" and
     * EmailRequest to "/email".
     */
    @GET("{auth_token}/notify")
    Call<Void> notify(@Path("auth_token") String authToken, @Body NotificationRequest body);

    @GET("{auth_token}/email")
    Call<Void> notify(@Path("auth_token") String authToken, @Body EmailRequest body);

    /**
     * The reply is a JSON array, parsed as one string per value of the pin.
     */
    @GET("{auth_token}/get/{pin}")
    Call<List<String>> readPin(@Path("auth_token") String authToken, @Path("pin") String pin);

    /**
     * The single value goes in the query string, e.g. ".../update/V1?value=42".
     */
    @GET("{auth_token}/update/{pin}")
    Call<Void> writePin(@Path("auth_token") String authToken, @Path("pin") String pin, @Query("value") String value);

    /**
     * ZenbefenHttpClient.writePin always uses this overload. The values go in the body as a list
     * instead of a single "value" parameter.
     */
    @PUT("{auth_token}/update/{pin}")
    Call<Void> writePin(@Path("auth_token") String authToken, @Path("pin") String pin, @Body List<String> values);

}
