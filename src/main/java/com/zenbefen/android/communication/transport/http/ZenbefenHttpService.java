package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.communication.transport.http.request.EmailRequest;
import com.zenbefen.android.communication.transport.http.request.NotificationRequest;
import com.zenbefen.android.model.Project;

import java.util.List;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.p;
import retrofit2.b.t;
import retrofit2.http.Path;

interface ZenbefenHttpService {

    @retrofit2.b.f(a = "{qr_token}/clone")
    Call<Project> getClonedProject(@Path("qr_token") String qrToken);

    @retrofit2.b.f(a = "{auth_token}/project")
    Call<Project> getProject(@Path("auth_token") String authToken);

    @retrofit2.b.f(a = "{auth_token}/isHardwareConnected")
    Call<Boolean> isHardwareOnline(@Path("auth_token") String authToken);

    @retrofit2.b.f(a = "{auth_token}/notify")
    Call<Void> notify(@Path("auth_token") String authToken, @retrofit2.b.a_2 NotificationRequest body);

    /**
     * Shares the name notify with the method above. Only the body type selects this overload and
     * its email path.
     */
    @retrofit2.b.f(a = "{auth_token}/email")
    Call<Void> notify(@Path("auth_token") String authToken, @retrofit2.b.a_2 EmailRequest body);

    @retrofit2.b.f(a = "{auth_token}/get/{pin}")
    Call<List<String>> readPin(@Path("auth_token") String authToken, @Path("pin") String pin);

    @retrofit2.b.f(a = "{auth_token}/update/{pin}")
    Call<Void> writePin(@Path("auth_token") String authToken, @Path("pin") String pin, @t(a = "value") String value);

    /**
     * ZenbefenHttpClient.writePin always uses this overload. The values go in the body as a list
     * instead of a single "value" parameter.
     */
    @p(a = "{auth_token}/update/{pin}")
    Call<Void> writePin(@Path("auth_token") String authToken, @Path("pin") String pin, @retrofit2.b.a_2 List<String> values);

}
