// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): one random id per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(id, id + ":token"), null);
    }
}
