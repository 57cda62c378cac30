/*
 * Covers the venue search form FiltraProdotti in one test. Its four spinners fill from the
 * backend, choosing a comune reloads the localities, and the search button starts ListaLocaliENews
 * with the typed name. voci lists a spinner's adapter items, and cerca types a name, taps search
 * and returns the started Intent, which ListaLocaliENewsTest then opens.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import launcher.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class FiltraProdottiTest {

    static List<Object> voci(Spinner s) {
        List<Object> l = new ArrayList<Object>();
        // Each item is taken from the adapter in position order, including the leading
        // "Qualsiasi".
        for (int i = 0; i < s.getAdapter().getCount(); i++) l.add(s.getAdapter().getItem(i));
        return l;
    }

    static Intent cerca(final FiltraProdotti f, String nome) throws Exception {
        ((EditText) f.findViewById(R.id.RCNome)).setText(nome);
        f.findViewById(R.id.RCButton).performClick();
        return shadowOf(f).getNextStartedActivity();
    }

    @Test
    public void spinnersFillLocalitiesFollowTheComuneAndSearchListsMatchingVenues() throws Exception {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
        final FiltraProdotti f = Robolectric.buildActivity(FiltraProdotti.class).setup().get();
        final Spinner tipo = (Spinner) f.findViewById(R.id.testSpinner), cucina = (Spinner) f.findViewById(R.id.testSpinner2),
                comune = (Spinner) f.findViewById(R.id.comuniSpinner), localita = (Spinner) f.findViewById(R.id.localitaSpinner);
        // All four adapters must exist and the localities must hold 7 entries before any comune is
        // chosen, so the later counts of 2 and 6 show a reload happened.
        Attesa.finche(() -> tipo.getAdapter() != null && cucina.getAdapter() != null && comune.getAdapter() != null
                && localita.getAdapter() != null && localita.getAdapter().getCount() == 7);
        assertEquals(Arrays.asList("Qualsiasi", "Bar", "Enoteca", "Pub", "Ristorante", "Trattoria"), voci(tipo));
        assertEquals(Arrays.asList("Qualsiasi", "Italiana", "Ligure", "Pesce", "Vegetariana"), voci(cucina));
        assertEquals(Arrays.asList("Qualsiasi", "Genova", "Sori"), voci(comune));

        // Index 2 is Sori, after "Qualsiasi" and Genova; its localities shrink to "Qualsiasi" plus
        // one.
        comune.setSelection(2);
        Attesa.finche(() -> localita.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Qualsiasi", "Sori centro"), voci(localita));
        comune.setSelection(1);
        Attesa.finche(() -> localita.getAdapter().getCount() == 6);
        // The locality is chosen by name, because its position depends on the order the list
        // arrived in.
        localita.setSelection(voci(localita).indexOf("Centro Storico"));
        tipo.setSelection(4);
        // Idling runs the selection callbacks that setSelection posted, so the spinners' choices
        // are in place before the search reads them.
        shadowOf(Looper.getMainLooper()).idle();

        Intent ricerca = cerca(f, "osteria");
        assertEquals(ListaLocaliENews.class.getName(), ricerca.getComponent().getClassName());
        // Search results open as venue list type 3.
        assertEquals(3, ricerca.getIntExtra("tipologia_lista", 0));
        ListaLocaliENews risultati = ListaLocaliENewsTest.avvia(ricerca);
        // Only one venue matches the name together with Genova, the chosen locality and the type
        // at index 4.
        assertEquals(Arrays.asList("Osteria del Porto"), ListaLocaliENewsTest.valori(risultati, "titolo"));

        ListaLocaliENews nessuno = ListaLocaliENewsTest.avvia(cerca(f, "birreria"));
        // A name with no match gives an empty list and shows the no_data view.
        assertEquals(0, ListaLocaliENewsTest.righe(nessuno).getAdapter().getCount());
        assertEquals(View.VISIBLE, nessuno.findViewById(R.id.no_data).getVisibility());
    }
}
