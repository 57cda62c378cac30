/*
 * Lets the user switch notifications on or off by storing "1" or "0" under the NOTIFICATION_ENABLE
 * preference. MyGcmListenerService and NotificationReceiver read that key before posting anything.
 * onCreate sets the toggle and its label from the stored value. onToggleClicked writes the new
 * value and swaps the label, so the label always names the opposite action: disabilita_notifiche
 * while on, abilita_notifiche while off. The header is styled from stored preferences, as in
 * Mappe.
 */
package altetix.aecgenova;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingActivity extends AppCompatActivity {

    static final String TAG = "SettingActivity";
    Intent intent;
    RelativeLayout header_francising;
    TextView txt_notifiche, nome_citta;
    String nome;
    String descrizione;
    ToggleButton toogleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gestione_notifiche));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nome_citta = (TextView) findViewById(R.id.nome_citta);
        header_francising = (RelativeLayout) findViewById(
                R.id.header_francising);
        // aggiornaCitta must follow the two lookups above, since it styles those views.
        aggiornaCitta();
        txt_notifiche = (TextView) findViewById(R.id.txt_notifiche);
        toogleButton = (ToggleButton) findViewById(R.id.togglebutton);
        Log.d(TAG, "NOTIFICATION_ENABLE= " + Utils.getPref("NOTIFICATION_ENABLE", getApplicationContext()));
        // Any stored value other than "1", including "0", shows the toggle as off.
        if (Utils.getPref("NOTIFICATION_ENABLE", getApplicationContext()).equals("1")) {
            toogleButton.setChecked(true);
            txt_notifiche.setText(getString(R.string.disabilita_notifiche));
        } else {
            toogleButton.setChecked(false);
            txt_notifiche.setText(getString(R.string.abilita_notifiche));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * A public method taking one View is the form a layout's android:onClick attribute can call.
     */
    public void onToggleClicked(View view) {
        // By the time the click arrives, isChecked already reports the new state. Unchecking
        // stores "0"; checking stores "1".
        boolean on = ((ToggleButton) view).isChecked();
        if (!on) {
            // The toggle is disabled
            Utils.putPref("NOTIFICATION_ENABLE", "0", getApplicationContext());
            txt_notifiche.setText(getString(R.string.abilita_notifiche));
        } else {
            // The toggle is enabled
            Utils.putPref("NOTIFICATION_ENABLE", "1", getApplicationContext());
            txt_notifiche.setText(getString(R.string.disabilita_notifiche));
        }
    }

    /**
     * Reads NOME and COLORE from preferences. COLORE must parse as a color string, and NOME must
     * be non-null.
     */
    public void aggiornaCitta() {
        Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
        nome_citta.setTypeface(font);
        Log.d("NOME: ", Utils.getPref("NOME", getApplicationContext()));
        header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE", getApplicationContext())));
        nome_citta.setTextColor(Color.parseColor("#EDA825"));
        nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);
        nome_citta.setText(Utils.getPref("NOME", getApplicationContext()).toUpperCase());
    }
}
