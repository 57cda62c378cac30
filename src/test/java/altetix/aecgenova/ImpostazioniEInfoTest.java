/*
 * Checks the settings and info screens: the notifications toggle writes NOTIFICATION_ENABLE and
 * relabels itself, the credits image opens MyWebView, and MyWebView loads the url and shows the
 * title it receives. No backend is set up here; only the city preferences from cittaDiGenova are
 * needed.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import launcher.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class ImpostazioniEInfoTest {

    @Before
    public void citta() {
        Attesa.cittaDiGenova(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theToggleSwitchesNotificationsAndItsLabel() {
        // Starting from "0" means the toggle begins unchecked, so the first click turns
        // notifications on.
        Utils.putPref("NOTIFICATION_ENABLE", "0", RuntimeEnvironment.getApplication());
        SettingActivity impostazioni = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) impostazioni.findViewById(R.id.togglebutton);
        TextView etichetta = (TextView) impostazioni.findViewById(R.id.txt_notifiche);
        assertFalse(toggle.isChecked());
        assertEquals("Abilita notifiche", etichetta.getText().toString());

        // Each click both writes the pref and changes the label: "1" goes with "Disabilita
        // notifiche", "0" with "Abilita notifiche".
        toggle.performClick();
        assertEquals("1", Utils.getPref("NOTIFICATION_ENABLE", impostazioni));
        assertEquals("Disabilita notifiche", etichetta.getText().toString());

        toggle.performClick();
        assertEquals("0", Utils.getPref("NOTIFICATION_ENABLE", impostazioni));
        assertEquals("Abilita notifiche", etichetta.getText().toString());
    }

    @Test
    public void theInfoImageOpensTheContactsPageInTheWebView() {
        InfoCredits info = Robolectric.buildActivity(InfoCredits.class).setup().get();
        info.findViewById(R.id.imageViewCredits).performClick();
        Intent aperto = shadowOf(info).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), aperto.getComponent().getClassName());

        // The Intent taken from the info screen is passed on unchanged, so the url the WebView
        // loads is the one InfoCredits put in it.
        MyWebView pagina = Robolectric.buildActivity(MyWebView.class, aperto).setup().get();
        assertEquals("http://localhost:8765/pagina/contatti", shadowOf((WebView) pagina.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theWebViewLoadsItsUrlUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class)
                .putExtra("url", "http://localhost:8765/pagina/facebook").putExtra("title", "Facebook");
        MyWebView pagina = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
        assertEquals("http://localhost:8765/pagina/facebook", shadowOf((WebView) pagina.findViewById(R.id.webview)).getLastLoadedUrl());
        // The "title" extra ends up as the action bar title.
        assertEquals("Facebook", pagina.getSupportActionBar().getTitle());
    }
}
