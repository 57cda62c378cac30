package altetix.aecgenova;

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
