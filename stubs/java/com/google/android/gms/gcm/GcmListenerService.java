// Stand-in for the Play services GcmListenerService, because Play services (and its gcm
// library) is not available here. It turns the host's receive intent into onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Handles a com.google.android.c2dm.intent.RECEIVE intent on the calling thread: a plain
     * message (no message_type, or "gcm") goes to onMessageReceived with the "from" extra as
     * sender and every other extra as data. Other intents and message types are dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GoogleCloudMessaging.ACTION_RECEIVE.equals(intent.getAction())) {
            String type = intent.getStringExtra(GoogleCloudMessaging.EXTRA_MESSAGE_TYPE);
            // The real service also passes deleted-message, sent and send-error types to
            // onDeletedMessages, onMessageSent and onSendError, but here they get no callback.
            if (type == null || GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
                Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
