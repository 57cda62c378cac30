/*
 * Receives GCM downstream messages and turns the bundle's "message" value into a notification that
 * opens ListaLocaliENews with tipologia_lista set to Utils.SCELTA_NEWS. A notification is posted
 * only when the message is non-empty and the NOTIFICATION_ENABLE preference equals "1", the value
 * SettingActivity writes. Topic and direct messages take the same path. Any failure while building
 * or posting is logged and dropped.
 */
package altetix.aecgenova;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs. For
     *             Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The value is null when the sender omits the "message" key; sendNotification filters that
        // case out.
        String message = data.getString("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(message);
    }

    /**
     * Create and show a simple notification containing the received GCM
     * message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Notification n;
        try {
            Log.i(TAG, "new message= " + message);
            // An exception here, including one raised while reading the preference, reaches the
            // catch below, so no notification appears and nothing propagates.
            if (message != null && !message.equals("") && Utils.getPref("NOTIFICATION_ENABLE", this).equals("1")) {

                Intent intent = new Intent(this,
                        ListaLocaliENews.class);
                intent.putExtra("tipologia_lista", Utils.SCELTA_NEWS);
                // The current time cast to int, keeping its low 32 bits, serves as the request
                // code, so each notification gets its own PendingIntent rather than reusing an
                // earlier matching one.
                PendingIntent pIntent = PendingIntent.getActivity(this,
                        (int) System.currentTimeMillis(), intent, 0);
                // The two branches differ only in setColor, which Lollipop (API 21) brought.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int color = getResources().getColor(R.color.primary);
                    n = new Notification.Builder(this)
                            .setContentTitle("A&C " + getString(R.string.nome_citta))
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setColor(color)
                            .setVibrate(new long[]{1000, 1000})
                            .setSound(
                                    Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setContentIntent(pIntent).setAutoCancel(true)
                            .build();
                } else {
                    n = new Notification.Builder(this)
                            .setContentTitle("A&C " + getString(R.string.nome_citta))
                            .setContentText(message)
                            .setSmallIcon(getNotificationIcon())
                            .setVibrate(new long[]{1000, 1000})
                            .setSound(
                                    Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setContentIntent(pIntent).setAutoCancel(true)
                            .build();
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Id 0 makes each new notification replace the one shown before.
                // NotificationReceiver posts with id 0 as well, so the two share one slot.
                notificationManager.notify(0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception= " + e.toString());
        }
    }

    private int getNotificationIcon() {
        return R.drawable.ic_notifications;
    }
}
