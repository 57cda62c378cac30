/*
 * Checks that an incoming GCM message posts one notification titled "A&C Genova" with the message
 * as its text, whether it is handed straight to MyGcmListenerService or sent as a broadcast.
 * Tapping that notification must open ListaLocaliENews with tipologia_lista 1. Nothing may be
 * posted while the NOTIFICATION_ENABLE preference is "0" or when the message is empty. Each test
 * reads the posted notifications through the shadow of the system NotificationManager, which is
 * taken in the @Before step.
 */
package altetix.aecgenova;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class NotificheTest {

    private Application app;
    private ShadowNotificationManager notifiche;

    @Before
    public void citta() {
        app = RuntimeEnvironment.getApplication();
        Attesa.cittaDiGenova(app);
        notifiche = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A GCM receive intent as the host delivers it, with the sender and the message. */
    private static Intent messaggio(String testo) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("altetix.aecgenova")
                .putExtra("from", "1234567890").putExtra("message", testo);
    }

    private void consegna(String testo) {
        Robolectric.buildService(MyGcmListenerService.class, messaggio(testo)).create().startCommand(0, 1);
    }

    private void trasmetti(String testo) {
        app.sendBroadcast(messaggio(testo));
        // sendBroadcast only queues delivery on the main looper, so idling it runs the receivers
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageFromTheServiceOrTheBroadcastPostsTheNotificationOpeningTheNews() {
        consegna("Stasera jazz in osteria");
        verifica("Stasera jazz in osteria");

        // verifica wants exactly one notification, so this one must replace the service's
        // notification rather than add a second.
        trasmetti("Nuove offerte in città");
        verifica("Nuove offerte in città");
    }

    @Test
    public void noNotificationWhileDisabledOrForAnEmptyMessage() {
        Utils.putPref("NOTIFICATION_ENABLE", "0", app);
        consegna("Stasera jazz in osteria");
        trasmetti("Stasera jazz in osteria");
        assertEquals(0, notifiche.size());

        // The preference is turned back on so that an empty notification list here can only come
        // from the empty message.
        Utils.putPref("NOTIFICATION_ENABLE", "1", app);
        consegna("");
        trasmetti("");
        assertEquals(0, notifiche.size());
    }

    private void verifica(String testo) {
        assertEquals(1, notifiche.size());
        Notification n = notifiche.getAllNotifications().get(0);
        assertEquals("A&C Genova", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(testo, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent apre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ListaLocaliENews.class.getName(), apre.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check.
        assertEquals(1, apre.getIntExtra("tipologia_lista", 0));
    }
}
