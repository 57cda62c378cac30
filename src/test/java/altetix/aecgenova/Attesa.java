/*
 * Shared helpers for the Robolectric tests. Each test starts the backend and stores the bundled
 * city's preferences before opening a screen. It then waits on a condition, either with finche,
 * which runs queued main-looper work between looks, or with arrivato, which lets only the
 * background threads move. Every wait gives up after ten seconds and looks again every 20 ms.
 * lasciaMentreCarica checks that destroying a screen while its request is out closes the screen's
 * progress dialog.
 */
package altetix.aecgenova;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the backend stand-in and runs the main looper until the app's background
 * fetches have answered.
 */
class Attesa {

    static void backend() {
        backend.Backend.start();
    }

    /** The bundled city's settings, as Home stores them on a first start. */
    static void cittaDiGenova(Context context) {
        Utils.putPref("IDA", "1", context);
        Utils.putPref("NOME", "Genova", context);
        Utils.putPref("IDTS", "1", context);
        Utils.putPref("COLORE", "#C62828", context);
        Utils.putPref("URI", "http://localhost:8765/pagina/facebook", context);
        Utils.putPref("UTILIZZO_DISTRETTI", "0", context);
        Utils.putPref("NOTIFICATION_ENABLE", "1", context);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void finche(Callable<Boolean> condizione) throws Exception {
        attendi(condizione, true);
    }

    /** Waits for the condition, running the main looper before each look if asked, for ten seconds. */
    private static void attendi(Callable<Boolean> condizione, boolean looper) throws Exception {
        // The deadline is checked only after a look, so a condition that already holds returns at
        // once, and one last look always happens past the deadline.
        long fine = System.currentTimeMillis() + 10000;
        while (true) {
            if (looper) {
                // Idling the main looper runs what the background tasks have posted to it, so the
                // condition can see their results.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condizione.call()) {
                return;
            }
            if (System.currentTimeMillis() > fine) {
                throw new AssertionError("timed out waiting");
            }
            // The pause gives background threads time to advance between looks.
            Thread.sleep(20);
        }
    }

    /**
     * Waits, without running the main looper, until the background fetches have set what the
     * condition reads: the answers are in, and none is shown yet.
     */
    static void arrivato(Callable<Boolean> condizione) throws Exception {
        attendi(condizione, false);
        // Each task posts its result right after it sets the field.
        Thread.sleep(200);
    }

    /** Runs the main looper for half a second, so that answers still out can arrive. */
    static void rispostePendenti() throws Exception {
        final long fine = System.currentTimeMillis() + 500;
        // This passes a clock condition to finche, so the main looper keeps running until 500 ms
        // have gone by; fine is final so the lambda can capture it.
        finche(() -> System.currentTimeMillis() > fine);
    }

    /** Leaves the screen while its request is out, as Back or a rotation does: its dialog goes too. */
    static void lasciaMentreCarica(ActivityController<?> schermo) throws Exception {
        Dialog attesa = ShadowDialog.getLatestDialog();
        assertTrue(attesa.isShowing());
        // Destroying the screen must dismiss the dialog it showed. The half-second run that
        // follows delivers the late answer to the destroyed screen within this test, not during a
        // later one.
        schermo.destroy();
        assertFalse(attesa.isShowing());
        rispostePendenti();
    }
}
