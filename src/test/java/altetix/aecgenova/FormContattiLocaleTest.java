/*
 * Opens FormContattiLocale with the extras the news detail passes, then exercises validation, the
 * date-and-time picker, sending, and leaving during a send. campo fetches a form EditText, compila
 * fills every field and ticks the consent box, and messaggio reads an AlertDialog's message. The
 * screen is kept as a controller so that one test can pause, stop and destroy it while its request
 * is out.
 */
package altetix.aecgenova;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact form. */
@RunWith(HostRunner.class)
public class FormContattiLocaleTest {

    /**
     * Kept so leavingWhileTheRequestIsOutClosesItsDialog can drive the later lifecycle steps
     * itself.
     */
    ActivityController<FormContattiLocale> controller;
    FormContattiLocale form;

    @Before
    public void apri() {
        Attesa.backend();
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
        // As the news detail opens it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FormContattiLocale.class)
                .putExtra("mail_locale", "info@ristoranteboccadasse.example")
                .putExtra("nome_locale", " - Ristorante Boccadasse, Menu degustazione -20%")
                .putExtra("id_locale", "15").putExtra("id_news", "202");
        controller = Robolectric.buildActivity(FormContattiLocale.class, i).setup();
        form = controller.get();
    }

    EditText campo(int id) {
        return (EditText) form.findViewById(id);
    }

    void compila(String nome, String mail) {
        campo(R.id.RCNome).setText(nome);
        campo(R.id.RCCognome).setText("Rossi");
        campo(R.id.RCEmail).setText(mail);
        campo(R.id.RCTelefono).setText("010 123456");
        campo(R.id.RCDescrizione).setText("Un tavolo per due");
        ((CheckBox) form.findViewById(R.id.RCAutorizzo)).setChecked(true);
    }

    String messaggio(Dialog d) {
        return shadowOf((AlertDialog) d).getMessage().toString();
    }

    @Test
    public void badFieldsAreMarkedAndNothingIsSent() {
        // Submitting the untouched form marks all five text fields and the consent box, and shows
        // the required-fields dialog.
        form.findViewById(R.id.RCButton).performClick();
        String obbligatorio = form.getString(R.string.error_campo_obbligatorio);
        for (int id : new int[]{R.id.RCNome, R.id.RCCognome, R.id.RCEmail, R.id.RCTelefono, R.id.RCDescrizione})
            assertEquals(obbligatorio, campo(id).getError().toString());
        assertEquals(form.getString(R.string.error_privacy), ((CheckBox) form.findViewById(R.id.RCAutorizzo)).getError().toString());
        assertEquals(form.getString(R.string.campi_obbligatori), messaggio(ShadowDialog.getLatestDialog()));
        // Dismissed so it is not left open under the dialog the next submit shows.
        ShadowDialog.getLatestDialog().dismiss();

        // A one-letter name and an e-mail without its domain's ending: only those two are marked.
        compila("M", "mario.rossi@example");
        // These two errors are present as soon as the text is set, before any click, so the fields
        // are checked as they are typed.
        assertEquals(form.getString(R.string.error_data), campo(R.id.RCNome).getError().toString());
        assertEquals(form.getString(R.string.error_mail), campo(R.id.RCEmail).getError().toString());
        // On submit, the two bad fields switch to the required-field message and the valid ones
        // lose their errors.
        form.findViewById(R.id.RCButton).performClick();
        assertEquals(obbligatorio, campo(R.id.RCNome).getError().toString());
        assertEquals(obbligatorio, campo(R.id.RCEmail).getError().toString());
        assertNull(campo(R.id.RCCognome).getError());
        assertNull(campo(R.id.RCDescrizione).getError());
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is the warning, not a progress dialog, which shows that nothing was
        // sent.
        assertFalse(d instanceof ProgressDialog);
        assertEquals(form.getString(R.string.campi_obbligatori), messaggio(d));
    }

    @Test
    public void theRequestIsSentAndItsAnswerShown() throws Exception {
        // Tapping the date field opens a dialog holding a DatePicker and a TimePicker.
        form.findViewById(R.id.pickDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2026, 2, 7);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(20);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(5);
        // The month is zero-based in updateDate, so month 2 shows as 03; minute 5 is padded to 05.
        picker.findViewById(R.id.date_time_set).performClick();
        assertEquals("07/03/2026 20:05", campo(R.id.pickDate).getText().toString());
        assertFalse(picker.isShowing());

        // Two blanks pass the form's length rule, but the backend finds the name missing.
        compila("  ", "mario.rossi@example.it");
        // Two blanks pass the form's own length check, so the request goes out and the backend's
        // refusal is what gets tested.
        form.findViewById(R.id.RCButton).performClick();
        final String errore = form.getString(R.string.error_invio_mail);
        Attesa.finche(() -> errore.equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        campo(R.id.RCNome).setText("Mario");
        form.findViewById(R.id.RCButton).performClick();
        // Once the answer arrives, the confirmation replaces the progress dialog as the latest
        // dialog.
        Attesa.finche(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog conferma = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.richiesta_inoltrata), messaggio(conferma));
        ((AlertDialog) conferma).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so the start of HomeActivity is recorded before
        // it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileTheRequestIsOutClosesItsDialog() throws Exception {
        compila("Mario", "mario.rossi@example.it");
        form.findViewById(R.id.RCButton).performClick();
        // pause and stop run before lasciaMentreCarica destroys the screen, the same sequence a
        // real exit goes through.
        Attesa.lasciaMentreCarica(controller.pause().stop());
    }
}
