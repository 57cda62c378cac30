/*
 * Handles GCM broadcasts and builds the same news notification as MyGcmListenerService, opening
 * ListaLocaliENews with Utils.SCELTA_NEWS. It acts only when the intent has extras and its type is
 * MESSAGE_TYPE_MESSAGE. It also requires a non-empty "message" value and a NOTIFICATION_ENABLE
 * preference of "1". Exceptions inside are logged and dropped.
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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class NotificationReceiver extends WakefulBroadcastReceiver {
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "===GCMIntentService===";
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The message type is read from the broadcast intent. Other types, such as deleted or
		// send-error, fall through the check below without a notification.
		String messageType = gcm.getMessageType(intent);

		Bundle extras = intent.getExtras();
		Notification n;
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				try {
					String message = intent.getExtras().getString("message");
					Log.i(TAG, "new message= " + message);

					if (message != null && !message.equals("") && Utils.getPref("NOTIFICATION_ENABLE", context).equals("1")) {

						Intent i = new Intent(context,
								ListaLocaliENews.class);
						i.putExtra("tipologia_lista", Utils.SCELTA_NEWS);
						// The time-based request code gives each notification a separate
						// PendingIntent.
						PendingIntent pIntent = PendingIntent.getActivity(context,
								(int) System.currentTimeMillis(), i, 0);
						// setColor came with Lollipop (API 21).
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							int color = context.getResources().getColor(R.color.primary);
							n = new Notification.Builder(context)
									.setContentTitle("A&C " + context.getString(R.string.nome_citta))
									.setContentText(message)
									.setSmallIcon(getNotificationIcon())
									.setColor(color)
									.setVibrate(new long[]{1000, 1000})
									.setSound(
											Settings.System.DEFAULT_NOTIFICATION_URI)
									.setContentIntent(pIntent).setAutoCancel(true)
									.build();
						} else {
							n = new Notification.Builder(context)
									.setContentTitle("A&C " + context.getString(R.string.nome_citta))
									.setContentText(message)
									.setSmallIcon(getNotificationIcon())
									.setVibrate(new long[]{1000, 1000})
									.setSound(
											Settings.System.DEFAULT_NOTIFICATION_URI)
									.setContentIntent(pIntent).setAutoCancel(true)
									.build();
						}
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(
								Context.NOTIFICATION_SERVICE);
						// Posting under id 0, the id MyGcmListenerService also uses, makes a new
						// notification from either path replace the one already shown.
						notificationManager.notify(0, n);
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception= " + e.toString());
				}
			}
		}
	}

	private int getNotificationIcon() {
		return R.drawable.ic_notifications;
	}
}
