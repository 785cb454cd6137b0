/*
 * Stand-in for Firebase's FirebaseInstanceId, Google's push service. The token is made once for
 * this install and kept in the app's preferences; it comes back as a completed Task of the real
 * play-services-tasks package.
 */
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_iid", 0);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        }
        final String token = prefs.getString("token", null);
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            public String getToken() {
                return token;
            }
        });
    }
}
