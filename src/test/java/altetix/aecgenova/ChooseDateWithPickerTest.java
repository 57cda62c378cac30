/*
 * Drives ChooseDateWithPicker for a given idcn. avvia opens it and waits for the list adapter, idd
 * reads each row's "idd", and scegli calls the calendar's registered date listener and then waits
 * for the reload's progress dialog to close. The tests check which rows a day brings, that tapping
 * a row opens DettaglioNews with that row's ids, that an empty day shows a toast, and that leaving
 * during the first load closes the dialog.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.widget.CalendarView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import launcher.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class ChooseDateWithPickerTest {

    @Before
    public void citta() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    static ChooseDateWithPicker avvia(String idcn) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseDateWithPicker.class).putExtra("idcn", idcn);
        final ChooseDateWithPicker c = Robolectric.buildActivity(ChooseDateWithPicker.class, i).setup().get();
        // The list has no adapter until the first day's answer has been shown, so a non-null
        // adapter marks the end of the first load.
        Attesa.finche(() -> c.listView.getAdapter() != null);
        return c;
    }

    static List<String> idd(ListView l) {
        List<String> ids = new ArrayList<String>();
        // Each row is read as a HashMap of strings, and the cast is unchecked.
        for (int i = 0; i < l.getAdapter().getCount(); i++) ids.add(((HashMap<String, String>) l.getAdapter().getItem(i)).get("idd"));
        return ids;
    }

    /** Picks the day that is giorni days from today, as a tap on the calendar does. */
    static void scegli(final ChooseDateWithPicker c, int giorni) throws Exception {
        Calendar k = Calendar.getInstance();
        k.add(Calendar.DAY_OF_MONTH, giorni);
        // The listener the screen registered is held in CalendarView's private delegate;
        // reflection fetches it, so calling it acts like a tap on a day.
        CalendarView.OnDateChangeListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(c.calendarView, "mDelegate"), "mOnDateChangeListener");
        // Calendar.MONTH is zero-based and is passed unchanged, the same way the framework hands
        // it to the listener.
        l.onSelectedDayChange(c.calendarView, k.get(Calendar.YEAR), k.get(Calendar.MONTH), k.get(Calendar.DAY_OF_MONTH));
        Attesa.finche(() -> !c.progr_dialog.isShowing());
        // The title shows the month plus one, so MONTH 2 appears as 3 after the slash.
        assertEquals("Offerte " + k.get(Calendar.DAY_OF_MONTH) + "/" + (k.get(Calendar.MONTH) + 1), c.toolbar.getTitle().toString());
    }

    @Test
    public void todaysOffersAnotherDayReloadsEmptyDayToastsTapOpensTheOffer() throws Exception {
        ChooseDateWithPicker c = avvia("2");
        // idcn 2 today yields exactly these two rows, and no toast has been shown yet.
        assertEquals(Arrays.asList("201", "202"), idd(c.listView));
        assertNull(ShadowToast.getTextOfLatestToast());

        scegli(c, 3);
        assertEquals(Arrays.asList("201", "202", "204"), idd(c.listView));
        // Taps the third row, position 2, which holds "204"; no row view is needed for the click.
        c.listView.performItemClick(null, 2, 2);
        Intent offerta = shadowOf(c).getNextStartedActivity();
        assertEquals(DettaglioNews.class.getName(), offerta.getComponent().getClassName());
        assertEquals("204", offerta.getStringExtra("idp"));
        assertEquals("2", offerta.getStringExtra("idcn"));

        // Sixty days ahead has no offers, so the list empties and the no-offer toast appears.
        scegli(c, 60);
        assertEquals(0, c.listView.getAdapter().getCount());
        assertEquals("Nessuna offerta in questa data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheDayArrivesClosesItsDialog() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseDateWithPicker.class).putExtra("idcn", "3");
        // Only create() runs, so the first day's request is still out and its dialog is showing
        // when the screen is destroyed.
        Attesa.lasciaMentreCarica(Robolectric.buildActivity(ChooseDateWithPicker.class, i).create());
    }

    @Test
    public void todaysEvents() throws Exception {
        ChooseDateWithPicker c = avvia("3");
        Calendar k = Calendar.getInstance();
        assertEquals("Eventi " + k.get(Calendar.DAY_OF_MONTH) + "/" + (k.get(Calendar.MONTH) + 1), c.toolbar.getTitle().toString());
        // idcn 3 brings the "Eventi" title; the expected order is the order the rows come in, not
        // sorted by id.
        assertEquals(Arrays.asList("304", "306", "301"), idd(c.listView));
    }
}
