/*
 * Opens Dettaglio for a venue id with list type 3 and checks what it shows and what each button
 * starts. apri waits until the screen has latd and the n1 text is filled. tocca clicks a view and
 * returns the started Intent, and icona gives the drawable resource an ImageView was built from.
 * rating asks the backend directly for a venue's current RATING. The favourite test pairs the
 * screen with its own DatabaseHelper to check local storage, and with rating to check the update
 * request the toggle sends.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import altetix.aecgenova.db.DatabaseHelper;
import launcher.HostRunner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The venue detail (Dettaglio 3). */
@RunWith(HostRunner.class)
public class DettaglioTest {

    @Before
    public void citta() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    static Dettaglio apri(String idp) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Dettaglio.class)
                .putExtra("idp", idp).putExtra("tipologia_lista", 3);
        final Dettaglio d = Robolectric.buildActivity(Dettaglio.class, i).setup().get();
        // Waiting for latd as well as the n1 text makes sure the coordinates used by the
        // navigation and map buttons are present before those buttons are tapped.
        Attesa.finche(() -> d.latd != null && !((TextView) d.findViewById(R.id.n1)).getText().toString().isEmpty());
        return d;
    }

    static String testo(Dettaglio d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static Intent tocca(Dettaglio d, int id) {
        d.findViewById(id).performClick();
        return shadowOf(d).getNextStartedActivity();
    }

    static int icona(ImageView v) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void leavingBeforeTheVenueArrivesClosesItsDialog() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Dettaglio.class)
                .putExtra("idp", "15").putExtra("tipologia_lista", 3);
        // Venue 15 is only created, so its request is still out when the screen is left.
        Attesa.lasciaMentreCarica(Robolectric.buildActivity(Dettaglio.class, i).create());
    }

    @Test
    public void showsTheVenueAndItsActionsStartWhatTheyShould() throws Exception {
        final Dettaglio d = apri("12");
        assertEquals("Osteria del Porto", testo(d, R.id.titolo));
        assertEquals("Via del Molo 3, Genova", testo(d, R.id.indirizzo));
        assertEquals("Cucina di mare a due passi dal Porto Antico.", testo(d, R.id.testo_descrizione));
        assertEquals("Pesce", testo(d, R.id.label_cucina_dx));
        assertEquals("Ristorante", testo(d, R.id.label_categorie_dx));
        // The gallery button's text is the venue's picture count.
        assertEquals("3", testo(d, R.id.imageButtonGallery));
        // Closed on Monday, lunch and dinner; open the other days.
        Attesa.finche(() -> icona((ImageView) d.findViewById(R.id.imageViewLunC)) == R.drawable.uncheck);
        // Only the first icon is waited for; the rest are read directly, which relies on all the
        // day icons being set together.
        assertEquals(R.drawable.uncheck, icona((ImageView) d.findViewById(R.id.imageViewLunP)));
        assertEquals(R.drawable.check, icona((ImageView) d.findViewById(R.id.imageViewDomP)));
        assertEquals(R.drawable.check, icona((ImageView) d.findViewById(R.id.imageViewSabC)));

        Intent chiama = tocca(d, R.id.button_call);
        // ACTION_DIAL only fills in the number in the dialler, so no call is placed.
        assertEquals(Intent.ACTION_DIAL, chiama.getAction());
        assertEquals("tel:010 3456789", chiama.getDataString());
        // The call is counted for this venue.
        Attesa.finche(() -> d.json.has("res_call"));
        // The call-count reply names venue 12, the venue whose button was tapped.
        assertEquals("12", d.json.getJSONArray("res_call").getJSONObject(0).getString("IDL"));

        Intent mail = tocca(d, R.id.button_sendMail);
        assertEquals(FormContattiLocale.class.getName(), mail.getComponent().getClassName());
        assertEquals("prenota@osteriadelporto.example", mail.getStringExtra("mail_locale"));
        assertEquals("Osteria del Porto", mail.getStringExtra("nome_locale"));
        assertEquals("12", mail.getStringExtra("id_locale"));

        Intent sito = tocca(d, R.id.button_internet);
        assertEquals(MyWebView.class.getName(), sito.getComponent().getClassName());
        // The website and Facebook buttons open inside the app's MyWebView through its "url"
        // extra.
        assertEquals("http://localhost:8765/pagina/sito-locale-12", sito.getStringExtra("url"));
        assertEquals("http://localhost:8765/pagina/facebook-locale-12", tocca(d, R.id.button_facebook).getStringExtra("url"));

        // daddr is the destination (the venue) and saddr the starting point of the directions,
        // each given as latitude,longitude.
        assertEquals("http://maps.google.com/?daddr=44.41,8.932&saddr=44.4056,8.9463",
                tocca(d, R.id.button_navigatore).getDataString());
        // The map link centres on the venue and fixes the zoom at 15.
        assertEquals("http://maps.google.com/maps?q=44.41,8.932&z=15", tocca(d, R.id.button_mappa).getDataString());

        Intent news = tocca(d, R.id.button_eventi_offerte);
        assertEquals(ListaLocaliENews.class.getName(), news.getComponent().getClassName());
        // The events and offers button opens ListaLocaliENews with list type 1, limited to this
        // venue through idLocale.
        assertEquals(1, news.getIntExtra("tipologia_lista", 0));
        assertEquals("12", news.getStringExtra("idLocale"));

        // The preview picture and the count button must open the same gallery for this venue.
        for (int id : new int[]{R.id.imagePreviewGallery, R.id.imageButtonGallery}) {
            Intent galleria = tocca(d, id);
            assertEquals(GalleryLoop.class.getName(), galleria.getComponent().getClassName());
            assertEquals("12", galleria.getStringExtra("idp"));
            assertEquals(3, galleria.getIntExtra("tipologia_lista", 0));
        }

        Intent condividi = tocca(d, R.id.imageShare);
        // Sharing goes through the system chooser, and the text travels in the wrapped Intent.
        assertEquals(Intent.ACTION_CHOOSER, condividi.getAction());
        assertEquals("http://localhost:8765/pagina/locale-12",
                ((Intent) condividi.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(d).clickMenuItem(R.id.gps);
        // A geo URI with 0,0 and a q parameter asks a maps app to search for the address instead
        // of going to fixed coordinates.
        assertEquals("geo:0,0?q=Via del Molo 3, Genova", shadowOf(d).getNextStartedActivity().getDataString());
    }

    /** The favourite is stored, then removed, with its icon, toast and rating request each time. */
    @Test
    public void favouriteTogglesTheStoredVenueAndItsRating() throws Exception {
        Dettaglio d = apri("13");
        // A second DatabaseHelper on the same context sees the same stored favourites as the
        // screen.
        DatabaseHelper db = new DatabaseHelper(d);
        // Removing venue 13 first makes the test start from "not a favourite" whatever an earlier
        // run left behind; otherwise the first click would remove the favourite instead of adding
        // it.
        db.rimuoviPreferiti(db.getDb(), "13");
        // The baseline is read after that removal, so adding must raise RATING by exactly one and
        // removing must bring it back; for example, 4 becomes 5 and then 4 again.
        final int voto = rating("13");

        d.findViewById(R.id.button_preferiti).performClick();
        assertTrue(db.isPreferito("13"));
        assertEquals(d.getString(R.string.locale_inserito_preferiti), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav_remove, shadowOf(d.findViewById(R.id.button_preferiti).getBackground()).getCreatedFromResId());
        // The rating update goes out in the background, so the backend is polled until it reports
        // the new value.
        Attesa.finche(() -> rating("13") == voto + 1);

        d.findViewById(R.id.button_preferiti).performClick();
        assertFalse(db.isPreferito("13"));
        assertEquals(d.getString(R.string.locale_rimosso_preferiti), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav_add, shadowOf(d.findViewById(R.id.button_preferiti).getBackground()).getCreatedFromResId());
        Attesa.finche(() -> rating("13") == voto);
        // Closes the helper opened by this test.
        db.close();
    }

    /** The venue's RATING as the backend counts it now (favourites included). */
    static int rating(String ida) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("ida", ida));
        // The request runs on the test thread with ida, against the single-venue URL; a failed
        // request returns null, and the next line then throws NullPointerException.
        JSONObject j = JSONfunctions.getJSONfromURL(RuntimeEnvironment.getApplication().getString(R.string.link_singolo_locale), p);
        // RATING is read from the first entry of the "loc" array.
        return j.getJSONArray("loc").getJSONObject(0).getInt("RATING");
    }
}
