/*
 * Opens DettaglioNews the way a list opens it, with idp, idcn and tipologia_lista extras, and
 * checks its fields and buttons. The static helpers take any screen class. apri waits until the
 * title has text. tocca clicks a view and returns the Intent it started. linkIn checks the
 * description's first link and that links in it can be tapped. galleria opens the GalleryLoop the
 * detail started and checks its picture count.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news detail in DettaglioNews. */
@RunWith(HostRunner.class)
public class DettaglioNewsTest {

    @Before
    public void citta() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    /** Starts the screen as a list does, and waits for the item's title. */
    static <T extends Activity> T apri(Class<T> schermo, String idp, String idcn, int tipologia) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), schermo)
                .putExtra("idp", idp).putExtra("idcn", idcn).putExtra("tipologia_lista", tipologia);
        final T a = Robolectric.buildActivity(schermo, i).setup().get();
        // The title is filled only after the detail's answer has been shown, so waiting on it
        // covers the whole load.
        Attesa.finche(() -> ((TextView) a.findViewById(R.id.titolo)).getText().length() > 0);
        return a;
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent tocca(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static void linkIn(Activity a, String link) {
        TextView descrizione = (TextView) a.findViewById(R.id.testo_descrizione);
        // The cast needs the description to have been set as styled text; the first URLSpan is the
        // first link in it.
        URLSpan[] spans = ((Spanned) descrizione.getText()).getSpans(0, descrizione.length(), URLSpan.class);
        assertEquals(link, spans[0].getURL());
        // Without a movement method the link would be shown but could not be tapped.
        assertTrue(descrizione.getMovementMethod() != null);
    }

    /** The gallery the detail opens shows the item's pictures. */
    static void galleria(Intent intent, int foto) throws Exception {
        assertEquals(GalleryLoop.class.getName(), intent.getComponent().getClassName());
        final GalleryLoop g = Robolectric.buildActivity(GalleryLoop.class, intent).setup().get();
        // The wait also stops if GalleryLoop finishes itself, so a gallery that closes instead of
        // loading fails on the count check below rather than timing out.
        Attesa.finche(() -> g.pics2.size() == foto || g.isFinishing());
        assertEquals(foto, ((android.widget.Gallery) g.findViewById(R.id.gallerykonko)).getCount());
    }

    @Test
    public void leavingBeforeTheDetailArrivesClosesItsDialog() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DettaglioNews.class)
                .putExtra("idp", "202").putExtra("idcn", "2").putExtra("tipologia_lista", 82);
        Attesa.lasciaMentreCarica(Robolectric.buildActivity(DettaglioNews.class, i).create());
    }

    @Test
    public void anOfferFromTheOffersAroundMeShowsAndActs() throws Exception {
        final DettaglioNews n = apri(DettaglioNews.class, "202", "2", 82);
        assertEquals("Menu degustazione -20%", testo(n, R.id.titolo));
        assertEquals("Ristorante Boccadasse", testo(n, R.id.ragione_sociale));
        assertEquals("12:00", testo(n, R.id.ora_inizio));
        assertEquals("15:00", testo(n, R.id.ora_fine));
        // Only the shape of the date is checked (two-digit day and month, four-digit year), not
        // its value.
        assertTrue(testo(n, R.id.data_inizio).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(testo(n, R.id.testo_descrizione).startsWith("Sconto del 20%"));
        linkIn(n, "http://localhost:8765/pagina/offerta-202");

        Intent condividi = tocca(n, R.id.button_share);
        // The share chooser wraps the real send Intent in EXTRA_INTENT; the shared text is the
        // news page, not the link in the description.
        assertEquals("http://localhost:8765/pagina/news-202",
                ((Intent) condividi.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The dial data is the screen's "tel: " prefix, with its space, followed by the stored
        // number.
        assertEquals("tel: 010 5678901", tocca(n, R.id.button_telefono).getDataString());
        // Tapping the phone button also sends a call count in the background; the reply lands in
        // n.json, and its res_call names venue 15, the offer's venue.
        Attesa.finche(() -> n.json.has("res_call"));
        assertEquals("15", n.json.getJSONArray("res_call").getJSONObject(0).getString("IDL"));

        Intent mail = tocca(n, R.id.button_prenota_via_mail);
        assertEquals(FormContattiLocale.class.getName(), mail.getComponent().getClassName());
        assertEquals("info@ristoranteboccadasse.example", mail.getStringExtra("mail_locale"));
        // nome_locale is built as " - " followed by the venue name, a comma and the offer title.
        assertEquals(" - Ristorante Boccadasse, Menu degustazione -20%", mail.getStringExtra("nome_locale"));
        assertEquals("15", mail.getStringExtra("id_locale"));
        assertEquals("202", mail.getStringExtra("id_news"));

        Intent locale = tocca(n, R.id.button_scheda);
        assertEquals(Dettaglio.class.getName(), locale.getComponent().getClassName());
        assertEquals("15", locale.getStringExtra("idp"));
        // The venue card opens as list type 3, the type DettaglioTest uses for venues.
        assertEquals(3, locale.getIntExtra("tipologia_lista", 0));

        // This offer's gallery holds exactly one picture.
        galleria(tocca(n, R.id.button_gallery), 1);
    }
}
