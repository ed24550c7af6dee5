// Stand-in for Firebase Instance ID (com.google.firebase.iid, not served here: its token needs
// Google's servers): the id and token FirebaseInstanceId.getInstanceId() completes with.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
