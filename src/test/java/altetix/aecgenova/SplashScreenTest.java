/*
 * Checks that SplashScreen shows the city and category titles, then starts HomeActivity and
 * finishes itself after a delay on the main looper.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import launcher.HostRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class SplashScreenTest {

    @Test
    public void showsTheTitlesThenOpensHomeAfterTheDelay() {
        // setup() drives the activity through create, start and resume, so its views are laid out
        // before they are read.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("GENOVA", ((TextView) splash.findViewById(R.id.nome_citta)).getText().toString());
        assertEquals("Aperitivi", ((TextView) splash.findViewById(R.id.aec1)).getText().toString());
        assertEquals("Cene", ((TextView) splash.findViewById(R.id.aec3)).getText().toString());

        // Nothing has started at 2400 ms, but HomeActivity has started at 2500 ms, which pins the
        // splash delay to more than 2400 ms and at most 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
