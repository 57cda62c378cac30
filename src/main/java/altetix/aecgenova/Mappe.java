/*
 * Hosts a FragmentMappa map below a city header and five round buttons that act as a single-choice
 * radius selector. onCreate styles the toolbar and wires the buttons. Each click resets the other
 * four backgrounds to round_button, marks the clicked one round_button_pressed, and calls
 * piazzaIMarker on the fragment with that button's value. The header is filled from the NOME and
 * COLORE preferences through aggiornaCitta. The fragment is created with the activity's intent
 * extras as its arguments and placed into the frag_mappa container. onDestroy closes the database
 * helper and the cursor when they are set.
 */
package altetix.aecgenova;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Mappe extends AppCompatActivity {
    DatabaseHelper dbh;
    Cursor cursor;
    Intent intent;
    JSONObject json;
    int n;
    String ida;
    Dialog progr_dialog;
    /**
     * A static field set to the application context in onCreate; that context outlives this
     * activity instance.
     */
    static Context ctn;
    TextView nome_citta;
    RelativeLayout header_francising;
    ArrayList<NameValuePair> nameValuePairs;
    FragmentMappa frag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A title of a single space replaces the default activity label, so the bar shows no
        // visible text.
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves exactly like the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ida = Utils.getPref("IDA", getApplicationContext());
        final Button buttonUNO = (Button) findViewById(R.id.uno);
        final Button buttonDUE = (Button) findViewById(R.id.due);
        final Button buttonTRE = (Button) findViewById(R.id.tre);
        final Button buttonQUATTRO = (Button) findViewById(R.id.quattro);
        final Button buttonCINQUE = (Button) findViewById(R.id.tutti);
        // The screen opens with the last button, R.id.tutti, shown as selected; that button sends
        // Utils.MAX_DISTANCE_RADIUS.
        buttonUNO.setBackgroundResource(R.drawable.round_button);
        buttonDUE.setBackgroundResource(R.drawable.round_button);
        buttonTRE.setBackgroundResource(R.drawable.round_button);
        buttonQUATTRO.setBackgroundResource(R.drawable.round_button);
        buttonCINQUE.setBackgroundResource(R.drawable.round_button_pressed);
        ctn = getApplicationContext();

        // The button values are UNO 1, DUE 3, TRE 5, QUATTRO 10, and the last button
        // Utils.MAX_DISTANCE_RADIUS. Adding a button means resetting it in every other listener
        // too.
        buttonUNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonDUE.setBackgroundResource(R.drawable.round_button);
                buttonTRE.setBackgroundResource(R.drawable.round_button);
                buttonQUATTRO.setBackgroundResource(R.drawable.round_button);
                buttonUNO
                        .setBackgroundResource(R.drawable.round_button_pressed);
                buttonCINQUE.setBackgroundResource(R.drawable.round_button);
                // frag is assigned later in onCreate; this check skips the marker call while it is
                // still null.
                if (frag != null) {
                    frag.piazzaIMarker(1);
                }

            }
        });
        buttonDUE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonUNO.setBackgroundResource(R.drawable.round_button);
                buttonTRE.setBackgroundResource(R.drawable.round_button);
                buttonQUATTRO.setBackgroundResource(R.drawable.round_button);
                buttonDUE
                        .setBackgroundResource(R.drawable.round_button_pressed);
                buttonCINQUE.setBackgroundResource(R.drawable.round_button);
                if (frag != null) {
                    frag.piazzaIMarker(3);
                }
            }
        });
        buttonTRE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonDUE.setBackgroundResource(R.drawable.round_button);
                buttonUNO.setBackgroundResource(R.drawable.round_button);
                buttonQUATTRO.setBackgroundResource(R.drawable.round_button);
                buttonTRE
                        .setBackgroundResource(R.drawable.round_button_pressed);
                buttonCINQUE.setBackgroundResource(R.drawable.round_button);
                if (frag != null) {
                    frag.piazzaIMarker(5);
                }
            }
        });
        buttonQUATTRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonDUE.setBackgroundResource(R.drawable.round_button);
                buttonTRE.setBackgroundResource(R.drawable.round_button);
                buttonUNO.setBackgroundResource(R.drawable.round_button);
                buttonQUATTRO
                        .setBackgroundResource(R.drawable.round_button_pressed);
                buttonCINQUE.setBackgroundResource(R.drawable.round_button);
                if (frag != null) {
                    frag.piazzaIMarker(10);
                }
            }
        });

        buttonCINQUE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonDUE.setBackgroundResource(R.drawable.round_button);
                buttonTRE.setBackgroundResource(R.drawable.round_button);
                buttonUNO.setBackgroundResource(R.drawable.round_button);
                buttonQUATTRO.setBackgroundResource(R.drawable.round_button);
                buttonCINQUE
                        .setBackgroundResource(R.drawable.round_button_pressed);
                if (frag != null) {
                    frag.piazzaIMarker(Utils.MAX_DISTANCE_RADIUS);
                }
            }
        });
        nome_citta = (TextView) findViewById(R.id.nome_citta);
        header_francising = (RelativeLayout) findViewById(
                R.id.header_francising);
        final Button button = (Button) findViewById(R.id.buttonMap);
        final LinearLayout km_buttons = (LinearLayout) findViewById(
                R.id.km_buttons);
        // This must run after nome_citta and header_francising are looked up above, since
        // aggiornaCitta styles both.
        aggiornaCitta();
        this.frag = new FragmentMappa();
        // The fragment receives the same extras the activity was started with; if there were none,
        // its arguments are null.
        this.frag.setArguments(getIntent().getExtras());
        if (this.frag != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            // replace swaps out any fragment already in frag_mappa. commit schedules the change
            // instead of applying it at once.
            ft.replace(R.id.frag_mappa, this.frag);
            ft.commit();
        }
        if (savedInstanceState == null) {
            getFragmentManager();
        }
        // The radius buttons and the city header are made visible only after the fragment
        // transaction has been queued.
        km_buttons.setVisibility(View.VISIBLE);
        header_francising.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Each resource is closed only if it was set, before the superclass teardown.
        if (dbh != null)
            dbh.close();
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }

    /**
     * Resolves a string resource from its name in this app's package. An unknown name gives id 0
     * from getIdentifier, and getString(0) then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Styles the header from stored preferences. COLORE must be a string Color.parseColor accepts,
     * such as #RRGGBB or #AARRGGBB, or it throws IllegalArgumentException. NOME must be non-null
     * for toUpperCase. The font asset is loaded again on every call.
     */
    public void aggiornaCitta() {

        Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
        nome_citta.setTypeface(font);
        Log.d("NOME: ", Utils.getPref("NOME", getApplicationContext()));
        header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE", getApplicationContext())));
        nome_citta.setTextColor(Color.parseColor("#EDA825"));
        // Shadow radius 2, no horizontal offset, 1 pixel down, in black.
        nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);
        nome_citta.setText(Utils.getPref("NOME", getApplicationContext()).toUpperCase());
    }
}
