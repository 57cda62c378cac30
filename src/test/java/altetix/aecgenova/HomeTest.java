/*
 * Drives HomeActivity through Robolectric against the test backend: first start, the city header,
 * the dashboard tiles, the toolbar menu, switching city through ListaAltreCitta, and leaving
 * screens before their requests answer. Each test starts from the Genova city set in avvia with
 * GlobalRef.firstTime cleared; the first-start test sets the flag again and wipes the preferences
 * itself. The helpers share one pattern: act on a view or menu item, take the Intent the activity
 * started through its shadow, and let verifica compare the target class and every extra.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class HomeTest {

    @Before
    public void avvia() {
        Attesa.backend();
        // firstTime is a static field, so it is reset here or a test that set it to true would
        // leave it on for the next one.
        GlobalRef.firstTime = false;
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartStoresTheCityAndShowsItsHeaderAndShowcaseNews() throws Exception {
        // Setting firstTime and clearing every shared preference before building the activity
        // makes the start a first one; the four prefs below are what that start stores.
        GlobalRef.firstTime = true;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        notizia(home, "Riapriamo dopo i lavori");

        assertEquals("1", Utils.getPref("IDA", home));
        assertEquals("Genova", Utils.getPref("NOME", home));
        assertEquals("#C62828", Utils.getPref("COLORE", home));
        assertEquals("1", Utils.getPref("NOTIFICATION_ENABLE", home));
        // 0xFFC62828 is the stored "#C62828" with a fully opaque alpha byte, which is how
        // ColorDrawable.getColor reports it.
        intestazione(home, "GENOVA", 0xFFC62828);
        assertEquals(R.drawable.background_dashboard, shadowOf(((ImageView) home.findViewById(R.id.image_root)).getDrawable()).getCreatedFromResId());
        // The showcase picture comes from the backend; the placeholder stays if it can't be had.
        final ImageView vetrina = (ImageView) home.findViewById(R.id.image_news);
        // Both parts are needed: a BitmapDrawable that was not created from
        // R.drawable.placeholder, since the placeholder alone would pass the first check.
        Attesa.finche(() -> vetrina.getDrawable() instanceof BitmapDrawable
                && shadowOf(vetrina.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
    }

    @Test
    public void withoutAConnectionHomeShowsTheConnectionToast() throws Exception {
        // Only create and start run here, so the url can be swapped before resume runs.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start();
        // The request to port 1 of localhost is expected to fail, and that failure is what brings
        // up the toast below.
        controller.get().fragmentHome.url_info = "http://localhost:1/news_vetrina";
        controller.resume();
        Attesa.finche(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Errore di connessione", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTileOpensItsScreenWithItsExtras() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Extras are given as key, value pairs; a tile with none, like trova_il_locale, must start
        // an intent with no extras at all.
        tocca(home, R.id.buttons, ListaLocaliENews.class, "tipologia_lista", 1);
        tocca(home, R.id.locali_aroundme, ListaLocaliENews.class, "tipologia_lista", 3, "mappe", "1");
        tocca(home, R.id.trova_il_locale, FiltraProdotti.class);
        tocca(home, R.id.calendario_offerte, ChooseDateWithPicker.class, "idcn", "2");
        tocca(home, R.id.calendario_eventi, ChooseDateWithPicker.class, "idcn", "3");
        tocca(home, R.id.eventi_aroundme, ListaLocaliENews.class, "tipologia_lista", 81, "idcn", "3");
        tocca(home, R.id.offerte_aroundme, ListaLocaliENews.class, "tipologia_lista", 82, "idcn", "2");
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        voce(home, Utils.ITEM_ALTRE_CITTA, ListaAltreCitta.class);
        voce(home, Utils.ITEM_SPECIALI, ListaLocaliENews.class, "tipologia_lista", 78);
        voce(home, Utils.ITEM_SOCIAL, ListaLocaliENews.class, "tipologia_lista", 79);
        // This 1 is an Integer, so the extra must have been put as an int; a String "1" would fail
        // the equals in verifica, unlike "mappe", "1" on the tiles.
        voce(home, Utils.ITEM_PREFERITI, ListaLocaliENews.class, "tipologia_lista", 3, "preferiti", 1);
        voce(home, Utils.ITEM_NOTIFICHE, SettingActivity.class);
        voce(home, Utils.ITEM_INFO, InfoCredits.class);
    }

    @Test
    public void aCityPickedInOtherCitiesShowsOnHomeWithItsNews() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        notizia(home, "Riapriamo dopo i lavori");
        Intent altre = voce(home, Utils.ITEM_ALTRE_CITTA, ListaAltreCitta.class);
        // Home is paused and stopped as when the other-cities screen covers it, so restart can
        // bring it back below.
        controller.pause().stop();

        ListaAltreCitta lista = Robolectric.buildActivity(ListaAltreCitta.class, altre).setup().get();
        final ListView list = (ListView) lista.findViewById(R.id.list);
        // Three rows are expected; row 1 is Milano, and its click stores IDA and IDTS as "2" and
        // finishes the list.
        Attesa.finche(() -> list.getChildCount() == 3);
        assertEquals("Milano", ((TextView) list.getChildAt(1).findViewById(R.id.text_titolo)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("2", Utils.getPref("IDA", lista));
        assertEquals("2", Utils.getPref("IDTS", lista));
        intestazione(lista, "MILANO", 0xFF1565C0);
        assertTrue(lista.isFinishing());

        // After restart the home must show the new city's header, the generic background instead
        // of the dashboard one, and the new city's news.
        controller.restart().start().resume();
        intestazione(home, "MILANO", 0xFF1565C0);
        assertEquals(R.drawable.back_generic, shadowOf(((ImageView) home.findViewById(R.id.image_root)).getDrawable()).getCreatedFromResId());
        notizia(home, "Nuova carta dei cocktail");
    }

    @Test
    public void leavingHomeOrOtherCitiesBeforeTheyAnswer() throws Exception {
        GlobalRef.firstTime = true;
        // Built only up to resume with firstTime set, so json and jsonLocalita are the two replies
        // this test waits for.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        final FragmentHome home = controller.get().fragmentHome;
        Attesa.arrivato(() -> home.json != null && home.jsonLocalita != null);
        // The activity is destroyed only once both replies are in, and rispostePendenti follows
        // the destroy, so their handling meets a screen that is gone.
        controller.pause().stop().destroy();
        Attesa.rispostePendenti();

        // The other-cities screen is handed to lasciaMentreCarica right after create, before it
        // has any list.
        Attesa.lasciaMentreCarica(Robolectric.buildActivity(ListaAltreCitta.class).create());
    }

    private static void notizia(Activity home, String titolo) throws Exception {
        final TextView testo = (TextView) home.findViewById(R.id.news_titolo);
        // The title arrives with the news fetch, hence the wait; it must match exactly, so the
        // previous city's news does not count.
        Attesa.finche(() -> titolo.equals(testo.getText().toString()));
    }

    private static void intestazione(Activity activity, String nome, int colore) {
        assertEquals(nome, ((TextView) activity.findViewById(R.id.nome_citta)).getText().toString());
        // The header colour is read from the background of header_francising, which must be a
        // ColorDrawable or the cast fails.
        assertEquals(colore, ((ColorDrawable) activity.findViewById(R.id.header_francising).getBackground()).getColor());
    }

    private static void tocca(HomeActivity home, int tessera, Class<?> schermata, Object... extra) throws Exception {
        home.findViewById(tessera).performClick();
        // A one-slot array lets the lambda store the intent it finds, since a lambda cannot assign
        // a local variable.
        final Intent[] aperto = new Intent[1];
        // getNextStartedActivity consumes the intent, so each tocca call sees only the screen its
        // own click started.
        Attesa.finche(() -> (aperto[0] = shadowOf(home).getNextStartedActivity()) != null);
        verifica(aperto[0], schermata, extra);
    }

    private static Intent voce(HomeActivity home, int id, Class<?> schermata, Object... extra) {
        // Pending main-looper tasks run first so the toolbar menu is in place; six entries are
        // expected every time.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals(6, menu.size());
        // No wait follows this call, so the menu action must start its screen at once.
        menu.performIdentifierAction(id, 0);
        Intent aperto = shadowOf(home).getNextStartedActivity();
        verifica(aperto, schermata, extra);
        return aperto;
    }

    private static void verifica(Intent aperto, Class<?> schermata, Object... extra) {
        assertEquals(schermata.getName(), aperto.getComponent().getClassName());
        // A missing extras Bundle is treated as an empty one, so a call with no pairs passes when
        // the intent carries none.
        Bundle extras = aperto.getExtras() != null ? aperto.getExtras() : new Bundle();
        // Example: "tipologia_lista", 3, "mappe", "1" has length 4, so exactly two extras must be
        // present; any extra the test did not list fails here.
        assertEquals(extra.length / 2, extras.size());
        for (int i = 0; i < extra.length; i += 2) {
            assertEquals(extra[i + 1], extras.get((String) extra[i]));
        }
    }
}
