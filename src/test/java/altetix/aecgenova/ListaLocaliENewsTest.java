/*
 * Exercises ListaLocaliENews, the one list activity behind news, venues, favourites, nearby events
 * and offers, specials, social links and other pages, each picked by the "tipologia_lista" extra
 * set in lista. avvia starts the activity and waits for an adapter. valori, riga and testo then
 * read the rows both as the HashMap items behind the adapter and as the views the adapter makes,
 * and tocca clicks a row and returns the Intent it started. MappeTest reuses lista and avvia, so
 * changing them changes the map tests too.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import launcher.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import altetix.aecgenova.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class ListaLocaliENewsTest {

    @Before
    public void citta() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    /**
     * Only tipologia_lista is set here; tests chain further extras such as "mappe", "preferiti" or
     * "idLocale" onto the returned Intent.
     */
    static Intent lista(int tipologia) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListaLocaliENews.class);
        i.putExtra("tipologia_lista", tipologia);
        return i;
    }

    /** Starts the list and waits for its rows. */
    static ListaLocaliENews avvia(Intent i) throws Exception {
        final ListaLocaliENews a = Robolectric.buildActivity(ListaLocaliENews.class, i).setup().get();
        // Any adapter marks the end of loading; an empty list still gets one, which the no-data
        // tests rely on.
        Attesa.finche(() -> righe(a).getAdapter() != null);
        return a;
    }

    static ListView righe(ListaLocaliENews a) {
        return (ListView) a.findViewById(R.id.list);
    }

    static List<String> valori(ListaLocaliENews a, String chiave) {
        List<String> l = new ArrayList<String>();
        // Every adapter item must be a HashMap of String to String; a row lacking the key adds
        // null to the list.
        for (int i = 0; i < righe(a).getAdapter().getCount(); i++)
            l.add(((HashMap<String, String>) righe(a).getAdapter().getItem(i)).get(chiave));
        return l;
    }

    static View riga(ListaLocaliENews a, int i) {
        // Passing null as convertView makes the adapter build a fresh row, so nothing from an
        // earlier row can show; aRecycledRow passes a used row instead.
        return righe(a).getAdapter().getView(i, null, righe(a));
    }

    static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    static Intent tocca(final ListaLocaliENews a, int i) throws Exception {
        // Position and id are both i. The wait peeks so the intent stays queued for the get that
        // follows and consumes it.
        righe(a).performItemClick(riga(a, i), i, i);
        Attesa.finche(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void newsListShowsRowsWithTheirStripSortToggleReloadsAndTapOpensTheNews() throws Exception {
        ListaLocaliENews a = avvia(lista(1));
        assertEquals("Eventi e offerte", a.getSupportActionBar().getTitle().toString());
        List<String> perData = valori(a, "idd");
        // Eleven news items in date order, with "304" first.
        assertEquals(11, perData.size());
        assertEquals("304", perData.get(0));
        View r = riga(a, 0);
        assertEquals("Musica dal vivo sul mare", testo(r, R.id.text_titolo));
        assertEquals("Ristorante Boccadasse", testo(r, R.id.nome_locale));
        assertTrue(testo(r, R.id.text_localita).startsWith("Tre sere di concerti"));
        assertTrue(testo(r, R.id.data_news).matches("\\d\\d/\\d\\d/\\d{4}"));
        int[] strisce = {R.drawable.striscia_news, R.drawable.striscia_offerta, R.drawable.striscia_evento};
        List<String> idcn = valori(a, "idcn");
        for (int i = 0; i < idcn.size(); i++) {
            ImageView striscia = (ImageView) riga(a, i).findViewById(R.id.imageViewEtichettakkk);
            // idcn "1", "2" and "3" select striscia_news, striscia_offerta and striscia_evento;
            // for example an item with idcn "2" takes index 1 of strisce.
            assertEquals(strisce[Integer.parseInt(idcn.get(i)) - 1], shadowOf(striscia.getDrawable()).getCreatedFromResId());
        }

        final ListView lista = righe(a);
        // The old adapter is kept to spot the reload, so the wait relies on the toggle installing
        // a new adapter rather than changing this one.
        final Object prima = lista.getAdapter();
        a.findViewById(R.id.togglebutton).performClick();
        Attesa.finche(() -> lista.getAdapter() != prima);
        assertEquals("Ordina per inserimento", ((TextView) a.findViewById(R.id.ordinamento)).getText().toString());
        List<String> perInserimento = valori(a, "idd");
        // After the reload "306" is first, and tapping it below opens it with its idcn "3" and
        // list type 1.
        assertEquals("306", perInserimento.get(0));
        assertNotEquals(perData, perInserimento);

        Intent news = tocca(a, 0);
        assertEquals(DettaglioNews.class.getName(), news.getComponent().getClassName());
        assertEquals("306", news.getStringExtra("idp"));
        assertEquals("3", news.getStringExtra("idcn"));
        assertEquals(1, news.getIntExtra("tipologia_lista", 0));
    }

    @Test
    public void newsOfOneVenue() throws Exception {
        ListaLocaliENews a = avvia(lista(1).putExtra("idLocale", "12"));
        // Both rows belong to the venue with id "12".
        assertEquals(Arrays.asList("Osteria del Porto", "Osteria del Porto"), valori(a, "nome_locale"));
    }

    @Test
    public void venuesAroundMeByDistancePaidAndFreeRowsTapOpensTheVenue() throws Exception {
        ListaLocaliENews a = avvia(lista(3).putExtra("mappe", "1"));
        // Venues around me come in this order, with "17" before "16".
        assertEquals(Arrays.asList("11", "12", "13", "14", "15", "17", "16"), valori(a, "idd"));
        View r = riga(a, 0);
        assertEquals("Caffè dei Portici", testo(r, R.id.text_titolo));
        // trim is used because the distance text may carry spaces around it.
        assertEquals("0.30 Km", testo(r, R.id.text_distanza).trim());
        assertEquals("18", testo(r, R.id.text_rating));
        assertEquals(View.VISIBLE, r.findViewById(R.id.text_telefono).getVisibility());
        // Row 3 (idd "14") has distance and rating GONE, while the phone is INVISIBLE and so keeps
        // its space in the layout.
        View gratis = riga(a, 3);
        assertEquals("Birreria della Foce", testo(gratis, R.id.text_titolo));
        assertEquals(View.GONE, gratis.findViewById(R.id.text_distanza).getVisibility());
        assertEquals(View.GONE, gratis.findViewById(R.id.text_rating).getVisibility());
        assertEquals(View.INVISIBLE, gratis.findViewById(R.id.text_telefono).getVisibility());

        // Tapping row 1 opens venue "12" in Dettaglio with list type 3.
        Intent locale = tocca(a, 1);
        assertEquals(Dettaglio.class.getName(), locale.getComponent().getClassName());
        assertEquals("12", locale.getStringExtra("idp"));
        assertEquals(3, locale.getIntExtra("tipologia_lista", 0));
    }

    @Test
    public void favouritesComeFromTheDatabaseAndNoneShowsTheNoDataView() throws Exception {
        Intent preferiti = lista(3).putExtra("preferiti", 1);
        ListaLocaliENews a = avvia(preferiti);
        // No favourites are stored yet: the adapter exists but is empty, and the no_data view
        // shows.
        assertEquals(0, righe(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());

        DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Stored in the order 15, 21, the favourites are listed with 21 first.
        dbh.inserisciPreferiti(dbh.getDb(), 15);
        dbh.inserisciPreferiti(dbh.getDb(), 21);
        dbh.close();
        // A new activity is built so the list is read again after the inserts.
        a = avvia(preferiti);
        assertEquals(Arrays.asList("21", "15"), valori(a, "idd"));
        assertEquals("Preferiti", a.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void eventsAndOffersAroundMeWithDistanceNoneShowsTheNoDataText() throws Exception {
        ListaLocaliENews eventi = avvia(lista(81));
        assertEquals("Eventi intorno a me", eventi.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("301", "302", "304", "306"), valori(eventi, "idd"));
        assertEquals("1.24 Km", testo(riga(eventi, 0), R.id.text_distanza).trim());
        Intent news = tocca(eventi, 0);
        assertEquals(DettaglioNews.class.getName(), news.getComponent().getClassName());
        assertEquals("301", news.getStringExtra("idp"));
        assertEquals(81, news.getIntExtra("tipologia_lista", 0));

        ListaLocaliENews offerte = avvia(lista(82));
        assertEquals(Arrays.asList("2", "2", "2"), valori(offerte, "idcn"));
        assertEquals("Offerte intorno a me", offerte.getSupportActionBar().getTitle().toString());

        // With IDTS "9" the nearby events list comes back empty and shows the no-data text.
        Utils.putPref("IDTS", "9", RuntimeEnvironment.getApplication());
        ListaLocaliENews vuota = avvia(lista(81));
        assertEquals(0, righe(vuota).getAdapter().getCount());
        assertEquals(View.VISIBLE, vuota.findViewById(R.id.no_data).getVisibility());
        assertEquals("Nessun elemento intorno a te", ((TextView) vuota.findViewById(R.id.text_no_data)).getText().toString());
    }

    @Test
    public void specialsListOnlyEventSpecialsAndSocialLinksOpenTheirUrl() throws Exception {
        ListaLocaliENews speciali = avvia(lista(78));
        assertEquals(Arrays.asList("Musica dal vivo sul mare", "Sagra del pesce di Sori"), valori(speciali, "titolo"));
        // Tapping the second special opens MyWebView on a page url for item 306 rather than the
        // news detail.
        Intent web = tocca(speciali, 1);
        assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8765/pagina/speciale-evento-306", String.valueOf(web.getExtras().get("url")));

        ListaLocaliENews social = avvia(lista(79));
        assertEquals(Arrays.asList("Facebook", "Instagram", "YouTube"), valori(social, "titolo"));
        assertEquals("YouTube", testo(riga(social, 2), R.id.text_titolo));
        // A url without a scheme gets http:// before it.
        web = tocca(social, 2);
        assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8765/pagina/social-youtube-genova", String.valueOf(web.getExtras().get("url")));

        // The other-pages list (2) holds the same name and link rows, and opens them alike.
        web = tocca(avvia(lista(2)), 0);
        assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void aRecycledRowShowsOnlyTheFieldsOfItsNewItem() throws Exception {
        // IDTS "3" selects four venues, listed "34" down to "31".
        Utils.putPref("IDTS", "3", RuntimeEnvironment.getApplication());
        ListaLocaliENews locali = avvia(lista(3));
        assertEquals(Arrays.asList("34", "33", "32", "31"), valori(locali, "idd"));
        // The row that showed Piola di Moncalieri is reused for a venue with no description and no type.
        View r = righe(locali).getAdapter().getView(0, riga(locali, 2), righe(locali));
        // Row 0 has no description and no type, so the empty texts show the reused view's old
        // values were cleared.
        assertEquals("Bicerin della Consolata", testo(r, R.id.text_titolo));
        assertEquals("", testo(r, R.id.text_descrizione));
        assertEquals("", testo(r, R.id.text_tipologia));

        ListaLocaliENews news = avvia(lista(1));
        // k is looked up rather than fixed; the reused row is always a different one: row 1 when k
        // is 0, else row 0.
        int k = valori(news, "idd").indexOf("308");
        r = righe(news).getAdapter().getView(k, riga(news, k == 0 ? 1 : 0), righe(news));
        assertEquals("Bicerin e paste di meliga", testo(r, R.id.text_titolo));
        // News "308" has no localita text, so the field must be empty rather than keep the old
        // row's.
        assertEquals("", testo(r, R.id.text_localita));
    }

    @Test
    public void leavingBeforeTheListArrivesClosesItsDialog() throws Exception {
        // Handed over after create only, before any rows have arrived.
        Attesa.lasciaMentreCarica(Robolectric.buildActivity(ListaLocaliENews.class, lista(1)).create());
    }
}
