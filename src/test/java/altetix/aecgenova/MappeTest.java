/*
 * Tests the Mappe activity reached from a list's gps menu item: which markers it places for each
 * list type, which icon each kind gets, the circle it centres, the radius button and the
 * info-window tap. mappaDa chains the list test's helpers to open the map the same way, then waits
 * for the fragment's googleMap to exist and hold a circle. icona reads a marker's icon back as a
 * resource entry name so kinds can be compared by name.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import launcher.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class MappeTest {

    @Before
    public void citta() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    /** Opens the map from the list's gps item and waits for its first markers and circle. */
    static Mappe mappaDa(Intent lista) throws Exception {
        ListaLocaliENews a = ListaLocaliENewsTest.avvia(lista);
        shadowOf(a).clickMenuItem(R.id.gps);
        // The map is built from the Intent the gps item started, so the extras on it are what
        // Mappe receives.
        final Mappe m = Robolectric.buildActivity(Mappe.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Markers and circle appear after the data arrives, so both the map and a first circle are
        // waited for.
        Attesa.finche(() -> m.frag.googleMap != null && !m.frag.googleMap.getCircles().isEmpty());
        return m;
    }

    static List<String> titoli(GoogleMap g) {
        List<String> l = new ArrayList<String>();
        for (Marker k : g.getMarkers()) l.add(k.getTitle());
        return l;
    }

    static String icona(Marker k) {
        // Entry names such as "marker_evento" let the asserts compare icons by name instead of raw
        // ids.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(k.getIcon().getResourceId());
    }

    @Test
    public void newsMapShowsMarkersByKindRadiusButtonReloadsAndInfoWindowOpensTheVenue() throws Exception {
        Mappe m = mappaDa(ListaLocaliENewsTest.lista(1));
        final GoogleMap g = m.frag.googleMap;
        assertEquals(11, g.getMarkers().size());
        // The five listed titles are events and must carry marker_evento; every other marker is an
        // offer with marker_offerta. The title is the assert message, so a failure names the
        // marker.
        for (Marker k : g.getMarkers())
            assertEquals(k.getTitle(), Arrays.asList("Serata jazz in osteria", "Degustazione vini liguri", "Musica dal vivo sul mare",
                    "Festa di inizio stagione", "Sagra del pesce").contains(k.getTitle()) ? "marker_evento" : "marker_offerta", icona(k));
        LatLngBounds inquadratura = g.getCameraUpdate().getBounds();
        // The camera bounds must take in the circle's centre.
        assertTrue(inquadratura.contains(g.getCircles().get(0).getCenter()));

        m.findViewById(R.id.uno).performClick();
        // After the uno button there must be one circle of radius 1000, and only one marker falls
        // inside it.
        Attesa.finche(() -> g.getCircles().size() == 1 && g.getCircles().get(0).getRadius() == 1000);
        assertEquals(Arrays.asList("Aperitivo due per uno"), titoli(g));
        LatLng centro = g.getCircles().get(0).getCenter();
        assertEquals(44.4056, centro.latitude, 1e-9);
        assertEquals(8.9463, centro.longitude, 1e-9);

        // Tapping the first marker's info window opens venue "11" in Dettaglio with list type 3.
        g.getOnInfoWindowClickListener().onInfoWindowClick(g.getMarkers().get(0));
        Intent locale = shadowOf(m).getNextStartedActivity();
        assertEquals(Dettaglio.class.getName(), locale.getComponent().getClassName());
        assertEquals("11", locale.getStringExtra("idp"));
        assertEquals(3, locale.getIntExtra("tipologia_lista", 0));
    }

    @Test
    public void aVenueWithoutCoordinatesHasNoMarkerAndTheOthersTheirOwnPlace() throws Exception {
        Utils.putPref("IDTS", "3", RuntimeEnvironment.getApplication());
        // With IDTS "3" four venues come back, but only three markers are placed.
        GoogleMap g = mappaDa(ListaLocaliENewsTest.lista(3)).frag.googleMap;
        // Bicerin della Consolata, first by name, has no coordinates.
        assertEquals(Arrays.asList("Enoteca del Canavese", "Piola di Moncalieri", "Vermuteria Po"), titoli(g));
        double[][] posti = {{45.467, 7.876}, {44.999, 7.682}, {45.069, 7.693}};
        for (int i = 0; i < posti.length; i++) {
            // Marker positions are checked to 1e-4, while the circle below must sit at the last
            // venue's latitude to 1e-9.
            assertEquals(posti[i][0], g.getMarkers().get(i).getPosition().latitude, 1e-4);
            assertEquals(posti[i][1], g.getMarkers().get(i).getPosition().longitude, 1e-4);
        }
        // The first load centres the circle on the last venue.
        assertEquals(45.069, g.getCircles().get(0).getCenter().latitude, 1e-9);
    }

    @Test
    public void leavingTheMapBeforeAFailedDownloadAnswers() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Mappe.class).putExtra("tipologia_lista", 1);
        ActivityController<Mappe> controller = Robolectric.buildActivity(Mappe.class, i).create().start().resume();
        // Swapped after resume but before the main looper runs, so the download started once the
        // map arrives goes to port 1, where it is expected to fail.
        controller.get().frag.urlDettaglio = "http://localhost:1/lista_news";
        // The map arrives and the download starts; the screen is left before it fails.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroyed before that failure is handled; rispostePendenti follows, so the failure is
        // handled with the activity gone.
        controller.pause().stop().destroy();
        Attesa.rispostePendenti();
    }

    @Test
    public void mapsOfNearbyEventsOffersAndVenuesShowOnlyTheirItems() throws Exception {
        GoogleMap eventi = mappaDa(ListaLocaliENewsTest.lista(81)).frag.googleMap;
        assertTrue(titoli(eventi).containsAll(Arrays.asList("Serata jazz in osteria", "Sagra del pesce")));
        for (Marker k : eventi.getMarkers()) {
            // Neither offer title may appear on the events map, and every marker there has the
            // event icon.
            assertTrue(k.getTitle(), !k.getTitle().equals("Aperitivo due per uno") && !k.getTitle().equals("Nuovo menu di primavera"));
            assertEquals("marker_evento", icona(k));
        }
        GoogleMap offerte = mappaDa(ListaLocaliENewsTest.lista(82)).frag.googleMap;
        assertTrue(titoli(offerte).contains("Aperitivo due per uno"));
        assertTrue(!titoli(offerte).contains("Serata jazz in osteria"));

        GoogleMap locali = mappaDa(ListaLocaliENewsTest.lista(3).putExtra("mappe", "1")).frag.googleMap;
        // Venues around me give seven markers, all with the plain "marker" icon, matching the
        // seven rows of the list test.
        assertEquals(7, locali.getMarkers().size());
        for (Marker k : locali.getMarkers()) assertEquals("marker", icona(k));
    }
}
