/*
 * Shows a calendar and, for the selected day, a list of events or offers fetched as JSON for the
 * current city section. onCreate builds the shared request pairs, styles the header and loads
 * today; each date change in the CalendarView calls fillListView again with a 1-based month.
 * fillListView runs the request on a background AsyncTask, stores the response in the shared json
 * field, and on the UI thread rebuilds mylist, which the single adapter displays. Whether the
 * screen treats items as events or offers follows from idcn matching Utils.IDCN_EVENTI, which
 * picks the adapter argument, the toolbar prefix and the empty-day message.
 */
package altetix.aecgenova;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseDateWithPicker extends AppCompatActivity {


    /**
     * Last array parsed under the "eventi" key; rewritten on every successful load.
     */
    JSONArray eventi;
    TextView nome_citta;
    RelativeLayout header_francising;
    /**
     * Rows backing the adapter; each map holds the keys idd, TITOLO and RAGSOC, and the list is
     * cleared and refilled in place so the same adapter keeps showing it.
     */
    ArrayList<HashMap<String, String>> mylist;
    LazyAdapter adapter;
    /**
     * Section id from the launching intent; it is sent with every request and compared with
     * Utils.IDCN_EVENTI to tell events from offers.
     */
    String idcn;
    /**
     * Response written by the background thread and read afterwards in onPostExecute; it stays
     * null until a request returns one.
     */
    JSONObject json;
    /**
     * Base parameters shared by every request; fillListView copies them before adding the day
     * range.
     */
    ArrayList<NameValuePair> nameValuePairs;
    //passi un messaggio, passi un tempo e ti esegue il messaggio dopo.
    Handler mHandler = new Handler();
    ListView listView;
    CalendarView calendarView;
    int month;
    int year;
    int day;
    Toolbar toolbar;
    /**
     * One dialog, shown before each load and dismissed when the load ends or the screen is
     * destroyed.
     */
    ProgressDialog progr_dialog;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_with_datepicker);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progr_dialog = new ProgressDialog(this);

        // idcn is expected among the extras, since the comparisons with Utils.IDCN_EVENTI below
        // call equals on it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idcn = extras.getString("idcn");
        }


        nameValuePairs = new ArrayList<NameValuePair>();
        // The idts value is read from the stored preference once, here, and reused by every later
        // request of this screen.
        nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
        nameValuePairs.add(new BasicNameValuePair("idcn", idcn));

        nome_citta = (TextView) findViewById(R.id.nome_citta);
        header_francising = (RelativeLayout) findViewById(R.id.header_francising);
        aggiornaCitta();

        listView = (ListView) findViewById(R.id.listView1);
        mylist = new ArrayList<HashMap<String, String>>();

        // The third LazyAdapter argument is 6 when the section is events and 7 for any other idcn.
        if (idcn.equals(Utils.IDCN_EVENTI)) {
            adapter = new LazyAdapter(this, mylist, 6);
        } else {
            adapter = new LazyAdapter(this, mylist, 7);
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so today's month is shifted by one before it reaches
        // fillListView: in March the value 2 is sent as 3.
        fillListView(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        //month 0-11
        if (idcn.equals(Utils.IDCN_EVENTI)) {
            // The title is the section prefix followed by day/month, so the 7th of March gives the
            // prefix plus "7/3".
            toolbar.setTitle(getString(R.string.eventi) + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1));
        } else {
            toolbar.setTitle(getString(R.string.offerte) + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1));
        }
        calendarView = (CalendarView) findViewById(R.id.calendarView1);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // The listener also receives a zero-based month, so the same shift by one applies
                // as for today.
                fillListView(year, month + 1, dayOfMonth);

                if (idcn.equals(Utils.IDCN_EVENTI)) {
                    toolbar.setTitle(getString(R.string.eventi) + dayOfMonth + "/" + (month + 1));
                } else {
                    toolbar.setTitle(getString(R.string.offerte) + dayOfMonth + "/" + (month + 1));
                }
            }
        });

    }

    /**
     * Resolves a string resource by its name at run time; if no resource has that name,
     * getIdentifier returns 0 and getString throws, which inside doInBackground ends in its catch.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    // Loads the events/offers of the given day and fills the list
    private void fillListView(final int year, final int month, final int day) {
        Log.d("HOME", "5 fillListView ");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Each request gets its own copy of the shared pairs, so only this day's
                    // range goes with it.
                    ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>(nameValuePairs);
                    // The range spans the whole day from 00:00 to 23:59 and is built without zero
                    // padding: day 5 of month 3 yields "<year>-3-5 00:00" and "<year>-3-5 23:59".
                    parametri.add(new BasicNameValuePair("ds", year + "-" + month + "-" + day + " 00:00"));
                    parametri.add(new BasicNameValuePair("de", year + "-" + month + "-" + day + " 23:59"));
                    Log.d("param", year + "-" + month + "-" + day);
                    Log.d("HOME", "6 url: " + getStringResourceByName("link_get_eventi_calendario_datepicker") + parametri.toString());
                    // json is assigned only when this call returns; any exception on the way is
                    // just logged.
                    json = JSONfunctions.getJSONfromURL(getStringResourceByName("link_get_eventi_calendario_datepicker"), parametri);
                    Log.d("JSONNE", json.toString());
                } catch (Exception error) {
                    Log.d("Exception", "Exception" + error.toString());
                }

                return null;
            }

            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            protected void onPreExecute() {
                progr_dialog.setMessage(getString(R.string.caricamento));
                progr_dialog.show();
            }


            @Override
            protected void onPostExecute(Void args) {
                progr_dialog.dismiss();
                // A null json means no request has returned a response; the screen reports a
                // connection error and closes.
                if (json == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    try {
                        // Clearing in place keeps the list object the adapter was built with.
                        if (mylist.size() > 0)
                            mylist.clear();
                        eventi = json.getJSONArray("eventi");


                        Log.e("___JSONARRAY___", Integer.toString(eventi.length()));

                        // An empty day only raises a message; the loop below then adds nothing and
                        // the list is shown empty.
                        if (eventi.length() == 0) {
                            String message = getString(R.string.nessuna_offerta);
                            if (idcn.equals(Utils.IDCN_EVENTI))
                                message = getString(R.string.nessuna_evento);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < eventi.length(); i++) {
                            JSONObject e = eventi.getJSONObject(i);
                            // Each element carries parallel arrays: the j-th id, title and company
                            // name together form one row.
                            JSONArray array_id_ricorsivo = e.getJSONArray("ID_RICORSIVO");
                            Log.e("___LENGHT_ID____", Integer.toString(array_id_ricorsivo.length()));

                            JSONArray array_titolo_ricorsivo = e
                                    .getJSONArray("TITOLO_RICORSIVO");
                            JSONArray array_ragsoc = e
                                    .getJSONArray("RAGIONE_SOCIALE");
                            // DATA_I and DATA_F are read only so that an element lacking them
                            // throws and goes to the catch below; their values are not used.
                            e.getJSONArray("DATA_I");
                            e.getJSONArray("DATA_F");

                            // Equal lengths are required because row j reads index j of all three
                            // arrays; three ids with three titles and three names give three rows.
                            if ((array_id_ricorsivo.length() != array_titolo_ricorsivo.length()) ||
                                    (array_id_ricorsivo.length() != array_ragsoc.length())) {
                                Toast.makeText(getApplicationContext(), "Errore parsing.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            for (int j = 0; j < array_id_ricorsivo.length(); j++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("idd", array_id_ricorsivo.getString(j));
                                map.put("TITOLO",
                                        array_titolo_ricorsivo.getString(j));
                                Log.d("ID", array_id_ricorsivo.getString(j));
                                Log.d("TITOLO EVENTO", array_titolo_ricorsivo.getString(j));
                                map.put("RAGSOC",
                                        array_ragsoc.getString(j));

                                mylist.add(map);
                            }

                        }
                    } catch (Exception e) {
                        // Any parsing failure shows the no-event message; rows added before the
                        // failure stay in mylist.
                        Toast.makeText(getApplicationContext(), getString(R.string.nessuna_evento), Toast.LENGTH_SHORT).show();

                    }
                    // The adapter and the click listener are set again after each load, each time
                    // over the same mylist.
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter item is the row map, so its idd value is what gets
                            // passed on as idp.
                            HashMap<String, String> mapId = (HashMap<String, String>) adapter.getItem(position);
                            //cliccando su un elemento della lista questa istruzione rimanda all'activity di visualizzazione dei dettagli
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    DettaglioNews.class);

                            intent.putExtra("idp", mapId.get("idd"));
                            intent.putExtra("idcn", idcn);
                            intent.putExtra("tipologia_lista", Utils.SCELTA_NEWS);

                            startActivity(intent);
                        }
                    });
                }
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        // A screen left while a day loads takes its dialog with it.
        progr_dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Styles the city header from stored preferences: the background colour from COLORE and the
     * upper-cased name from NOME, with a font from assets and a fixed text colour and shadow.
     */
    public void aggiornaCitta() {
        Typeface font = Typeface.createFromAsset(getAssets(),
                "Bigmouth.otf");
        nome_citta.setTypeface(font);
        Log.d("NOME: ", Utils.getPref("NOME", getApplicationContext()));
        // Color.parseColor throws IllegalArgumentException when the stored COLORE text is not a
        // colour it understands.
        header_francising.setBackgroundColor(Color
                .parseColor(Utils.getPref("COLORE",
                        getApplicationContext())));
        nome_citta.setTextColor(Color.parseColor("#EDA825"));
        nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);
        nome_citta.setText(Utils.getPref("NOME",
                getApplicationContext()).toUpperCase());
    }


}
