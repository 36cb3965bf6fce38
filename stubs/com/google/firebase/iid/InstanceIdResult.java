// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid needs Google services config
// and a server, neither of which is available here): an instance id and its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
