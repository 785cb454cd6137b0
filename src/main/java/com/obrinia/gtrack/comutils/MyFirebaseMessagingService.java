package com.obrinia.gtrack.comutils;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Incoming messages get the base class's handling, since onMessageReceived is not overridden here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(String rftoken) {
        // Only the event is logged, not the token value.
        Log.d("ContentValues", "Refreshed token");
        sendRegistrationToServer(rftoken);
    }
    private void sendRegistrationToServer(String rftoken) {
        // Sending the token to a server is not implemented.
    }
}
