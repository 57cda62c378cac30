package altetix.aecgenova;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.Callable;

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
        long fine = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.call()) {
                return;
            }
            if (System.currentTimeMillis() > fine) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
