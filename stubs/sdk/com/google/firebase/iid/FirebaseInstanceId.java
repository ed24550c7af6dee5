// Stand-in for Firebase Instance ID (com.google.firebase.iid, not served here: its token needs
// Google's servers). getInstanceId() returns an already successful Task whose id and token are
// made locally from a random UUID, once per process; nothing is sent anywhere.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        String uuid = UUID.randomUUID().toString();
        id = uuid.replace("-", "").substring(0, 22);
        token = id + ":local-" + uuid;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
