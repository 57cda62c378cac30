/*
 * Checks ListaPagine: given "id_cliente" it fetches the client's pages off the main thread, lists
 * their names, and a tap opens the page's url with an ACTION_VIEW intent. The lifecycle is driven
 * step by step so the state right after onCreate can be checked before the rest runs.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A client's pages. */
@RunWith(HostRunner.class)
public class ListaPagineTest {

    @Test
    public void listsTheClientsPagesAndOpensTheTappedOne() throws Exception {
        Attesa.backend();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListaPagine.class).putExtra("id_cliente", "1");
        ActivityController<ListaPagine> controller = Robolectric.buildActivity(ListaPagine.class, i).create();
        final ListaPagine pagine = controller.get();
        final ListView lista = (ListView) pagine.findViewById(R.id.list);
        // The pages are fetched off the main thread: onCreate returns before they arrive.
        assertNull(lista.getAdapter());
        // The remaining lifecycle steps run only after the null check; setup() would have run them
        // all at once.
        controller.start().postCreate(null).resume().visible();
        Attesa.finche(() -> lista.getAdapter() != null);
        // populateItems makes the ListView build its child views, so getChildAt has rows to
        // return.
        shadowOf(lista).populateItems();
        String[] nomi = {"Chi siamo", "Il menu", "Dove siamo"};
        assertEquals(nomi.length, lista.getChildCount());
        for (int k = 0; k < nomi.length; k++)
            assertEquals(nomi[k], ((TextView) lista.getChildAt(k).findViewById(R.id.text_info_deejay)).getText().toString());

        // Position 1 is "Il menu", whose url ends in cliente-1-menu.
        shadowOf(lista).performItemClick(1);
        // The link is opened from a worker thread.
        Attesa.finche(() -> shadowOf(pagine).peekNextStartedActivity() != null);
        Intent pagina = shadowOf(pagine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals("http://localhost:8765/pagina/cliente-1-menu", pagina.getDataString());
    }
}
