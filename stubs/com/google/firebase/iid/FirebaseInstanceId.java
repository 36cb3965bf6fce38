// Stand-in for com.google.firebase.iid.FirebaseInstanceId (the served firebase-iid needs Google
// services config and a server to hand out a token). One instance per FirebaseApp; its id and
// token are generated locally, once, from random bytes, and handed out as a completed Task.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseInstanceId {

    private static final Map<String, FirebaseInstanceId> INSTANCES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseApp app;
    private InstanceIdResult result;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseInstanceId instanceId = INSTANCES.get(app.getName());
            if (instanceId == null) {
                instanceId = new FirebaseInstanceId(app);
                INSTANCES.put(app.getName(), instanceId);
            }
            return instanceId;
        }
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            final String id = randomString(8);
            final String token = id + ":" + randomString(105);
            result = new InstanceIdResult() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getToken() {
                    return token;
                }
            };
        }
        return Tasks.forResult(result);
    }

    private static String randomString(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
