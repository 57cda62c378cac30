/*
 * Checks the picture gallery screen GalleryLoop against the test backend, for a venue (list type
 * 3) and a news item (list type 1). Each test goes through apri, which starts the activity with
 * the extras the detail screens send and waits until the fetch has either filled json2 or closed
 * the screen. foto then reads how many pictures the gallery view was given. The @Before step
 * readies the backend and the city before any activity starts.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The gallery of a venue (3) or of a news item (1). */
@RunWith(HostRunner.class)
public class GalleryLoopTest {

    @Before
    public void citta() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    /** Opens the gallery as the detail screens do and lets its fetch answer. */
    static GalleryLoop apri(String idp, String idcn, int tipologia) throws Exception {
        // apri puts all three extras on every intent; idcn is passed as null for venues, as in the
        // venue calls below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GalleryLoop.class)
                .putExtra("idp", idp).putExtra("idcn", idcn).putExtra("tipologia_lista", tipologia);
        final GalleryLoop g = Robolectric.buildActivity(GalleryLoop.class, i).setup().get();
        // Waiting on either condition covers both outcomes: a fetch that answers sets json2, and
        // one that gives nothing finishes the activity, as aFailedFetchToastsAndCloses expects.
        Attesa.finche(() -> g.json2 != null || g.isFinishing());
        // The answer is in: let its onPostExecute run.
        Thread.sleep(200);
        Attesa.finche(() -> true);
        return g;
    }

    static int foto(GalleryLoop g) {
        // The count comes from the Gallery's adapter, so it is the number of pictures handed to
        // the view, not how many have finished loading.
        return ((Gallery) g.findViewById(R.id.gallerykonko)).getCount();
    }

    @Test
    public void showsTheVenuesAndTheNewsPictures() throws Exception {
        // The venue's logo, then its three gallery pictures.
        GalleryLoop locale = apri("12", null, 3);
        assertEquals(Arrays.asList("http://localhost:8765/img/blu.png", "http://localhost:8765/img/arancio.png",
                "http://localhost:8765/img/viola.png", "http://localhost:8765/img/azzurro.png"), locale.pics2);
        // Every url in pics2 becomes one gallery item, so the count must match the four urls
        // above.
        assertEquals(4, foto(locale));

        // The news rows hold bare names that get the R.string.path prefix.
        GalleryLoop news = apri("101", "1", 1);
        assertEquals(Arrays.asList("http://localhost:8765/img/arancio.png", "http://localhost:8765/img/verde.png"), news.pics2);
        assertEquals(2, foto(news));

        // A venue with no pictures shows an empty gallery and stays open.
        GalleryLoop vuota = apri("14", null, 3);
        assertEquals(0, foto(vuota));
        assertFalse(vuota.isFinishing());
        // No toast at all, so an empty gallery is not treated as a failed fetch.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A fetch that gives nothing (here a list type with no request) toasts and closes. */
    @Test
    public void aFailedFetchToastsAndCloses() throws Exception {
        // List type 2 with a venue id leaves json2 null, so apri returns only once the activity is
        // finishing.
        GalleryLoop g = apri("12", null, 2);
        assertTrue(g.isFinishing());
        assertEquals(g.getString(R.string.errore_connessione), ShadowToast.getTextOfLatestToast());
    }
}
