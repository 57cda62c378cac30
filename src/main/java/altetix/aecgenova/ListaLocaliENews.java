/*
 * Shows one of several server-fed lists: news, venues, social links, specials, and location-based
 * events or offers. The integer extra "tipologia_lista" picks which one. onCreate reads the
 * extras, chooses an endpoint and builds the request parameters for that list type, then calls
 * setURL. setURL fetches JSON off the main thread and, in onPostExecute, turns the matching array
 * into string maps for a LazyAdapter. The fields url, nameValuePairs, json, mylist and adapter are
 * shared between these steps, so the parameters must be in place before setURL runs. Tapping a row
 * opens a web view or a detail screen, and the toolbar menu opens a map with the same filters.
 */
package altetix.aecgenova;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaLocaliENews extends AppCompatActivity {
    /**
     * Endpoint for the next fetch. Set by the onCreate branch or by ordinaLista, and read by the
     * background task in setURL.
     */
    private String url;
    /**
     * Parsed rows, one map of string keys per item. setURL replaces it with an empty list on every
     * load, and onPostExecute fills it.
     */
    private ArrayList<HashMap<String, String>> mylist;
    private ListView list;
    /**
     * Rebuilt on every setURL. The row click handler reads the tapped row back through it by
     * position.
     */
    private LazyAdapter adapter;
    /**
     * Length of the last parsed array. It is a field, so a parse that fails before assigning it
     * keeps the earlier count.
     */
    private int num_annunci;
    /**
     * Request parameters sent with url. The default branch of onCreate leaves this unset.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    /**
     * Result of the last fetch. Written on the background thread and read in onPostExecute on the
     * main thread.
     */
    private JSONObject json;
    private TextView nome_citta;
    private RelativeLayout header_francising;
    /**
     * The "IDA" preference. It is appended to the endpoint in the default branch and used only
     * there, since the other branches read the preference again.
     */
    private String ida;
    /**
     * Category id passed to the map screen. It stays "0" except for news, nearby events and nearby
     * offers.
     */
    private String idcn;
    /**
     * Sort bar. Every onCreate branch looks it up, because the parsers change its visibility or
     * height.
     */
    private LinearLayout llordinamento;
    /**
     * Sort label. Only the news and the two nearby branches look it up, so only those lists can
     * change its text.
     */
    private TextView testo_ordinamento;
    /**
     * Empty-state message view. Only looked up for the two nearby list types.
     */
    private TextView text_no_data;
    private String preferitiIds;
    /**
     * Selects the request, the parser, the adapter mode and the tap target. It reads as zero when
     * the extra is absent.
     */
    private int tipologia_lista;
    /**
     * Favourites flag. Only the value 1 changes the request and the toolbar title.
     */
    private int preferiti;
    /**
     * Location ids from the extras. Sent in the venue request and forwarded to the map screen.
     */
    private String idLocalita;
    private String idComune;
    private Toolbar toolbar;
    /**
     * Row map of the last tap. The click handler writes it on the main thread and its worker
     * thread reads it.
     */
    private HashMap<String, String> riga_scelta;
    private String mappe;
    private Bundle extras;
    /**
     * Filter strings from the extras. The venue request sends them, and the gps menu item forwards
     * them to the map screen.
     */
    private String campo1s, campo2s, campo3s, campo4s, campo5s;
    /**
     * Opened in onCreate and closed in onDestroy. Only the favourites lookup in the venue branch
     * reads from it.
     */
    private DatabaseHelper dbh;
    /**
     * App-indexing client. Connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    /**
     * Shown before the first fetch. Every outcome of the load dismisses it, and onDestroy
     * dismisses it as well.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the extras are read so that the venue branch can query favourites during
        // the switch.
        dbh = new DatabaseHelper(getApplicationContext());

        // Read before the switch because the default branch appends it to the endpoint.
        ida = Utils.getPref("IDA", getApplicationContext());
        // Off by default. Only a "preferiti" extra of 1 turns favourites mode on.
        preferiti = 0;

        // Without extras, every field below keeps its default, so tipologia_lista is zero. Zero
        // matches no named case in the switch, because the parser switch also has a literal zero
        // case and duplicate labels would not compile, so it falls to the default branch.
        extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so a missing list type or favourites flag
            // reads as zero rather than failing.
            preferiti = extras.getInt("preferiti");
            tipologia_lista = extras.getInt("tipologia_lista");
            campo1s = extras.getString("campo1s");
            campo2s = extras.getString("campo2s");
            campo3s = extras.getString("campo3s");
            campo4s = extras.getString("campo4s");
            campo5s = extras.getString("campo5s");
            idLocalita = extras.getString("idLocalita");
            idComune = extras.getString("idComune");
        }
        // The layout must be set before any findViewById call in the branches below, or those
        // lookups find nothing.
        setContentView(R.layout.lista_news);

        // Today's date as four-digit year, month and day joined by hyphens. It is sent as "today"
        // only by the nearby events and offers branches.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdf.format(now);

        idcn = "0";
        // Each branch sets url and nameValuePairs for the fetch in setURL, and looks up the views
        // that its later parsing and menu code touch.
        switch (tipologia_lista) {
            case Utils.SCELTA_NEWS: {
                // Builds the news endpoint and parameters with ord "1", the same value the sort
                // toggle sends when checked. The list therefore opens in that order.
                ordinaLista("1");
                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);
                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);
                // Hidden until results arrive. The news parser shows it again once at least one
                // item has loaded.
                llordinamento.setVisibility(View.INVISIBLE);
                aggiornaCitta();
                testo_ordinamento = (TextView) findViewById(R.id.ordinamento);
                // The news category id is kept so the gps menu can pass it to the map screen.
                idcn = Utils.IDCN_NEWS;
                break;
            }
            case Utils.SCELTA_ALTRE_PAGINE:
            case Utils.SCELTA_SOCIAL: {
                // Social and other-pages lists both call the specials endpoint with only the ida
                // and idts preferences. The parser later tells them apart only by title.
                url = getResources().getString(R.string.link_speciali);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("ida", Utils.getPref("IDA", getApplicationContext())));
                nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
                Log.d("	Utils.SCELTA_SOCIAL:","SCELTA_SOCIAL");
                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);
                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);
                llordinamento.setVisibility(View.INVISIBLE);
                aggiornaCitta();
                // Zero height collapses the sort bar so it takes no room; INVISIBLE alone would
                // still reserve its space.
                llordinamento.getLayoutParams().height = 0;
            }
            break;
            case Utils.LOCALI: {
                // Venue list: saved position, five filter fields, location ids and optional
                // favourites all go into one request.
                url = getResources().getString(R.string.link_lista_locali);
                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);
                llordinamento.setVisibility(View.INVISIBLE);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The saved latitude preference falls back to a resource default when none was
                // stored. Longitude on the next line works the same way.
                nameValuePairs.add(new BasicNameValuePair("lat", sharedPref.getString(getResources().getString(R.string.saved_location_latitude), getResources().getString(R.string.stored_location_latitude))));
                nameValuePairs.add(new BasicNameValuePair("long", sharedPref.getString(getResources().getString(R.string.saved_location_longitude), getResources().getString(R.string.stored_location_longitude))));
                // The "mappe" parameter is sent only when the caller put it in the extras.
                if (extras.getString("mappe") != null) {
                    mappe = extras.getString("mappe");
                    nameValuePairs.add(new BasicNameValuePair("mappe", mappe));
                }

                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);
                aggiornaCitta();
                // The five filter strings go under short server keys: the first as c1s, the next
                // two as c1n and c2n, the last two as t1 and t2.
                nameValuePairs.add(new BasicNameValuePair("c1s", campo1s));
                nameValuePairs.add(new BasicNameValuePair("c1n", campo2s));
                nameValuePairs.add(new BasicNameValuePair("c2n", campo3s));
                nameValuePairs.add(new BasicNameValuePair("t1", campo4s));
                nameValuePairs.add(new BasicNameValuePair("t2", campo5s));
                // When the "UTILIZZO_DISTRETTI" preference equals "1", ignoring case, idLocalita
                // and idComune go as t5 and t6; otherwise they go as t3 and t4. Any other value,
                // such as "0", takes the t3/t4 path.
                if (Utils.getPref("UTILIZZO_DISTRETTI", getApplicationContext()).equalsIgnoreCase("1")) {
                    nameValuePairs.add(new BasicNameValuePair("t5", idLocalita));
                    nameValuePairs.add(new BasicNameValuePair("t6", idComune));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("t3", idLocalita));
                    nameValuePairs.add(new BasicNameValuePair("t4", idComune));
                }
                // In favourites mode, the ids returned by the database helper go as "p". The
                // string concatenation turns a null result into the text "null".
                if (preferiti == 1) {
                    preferitiIds = dbh.getPreferiti();
                    nameValuePairs.add(new BasicNameValuePair("p", "" + preferitiIds));
                }
            }
            break;

            case Utils.SCELTA_SPECIALI: {
                Log.d("TAG", "SCELTA_SPECIALI");
                // Specials share the social request shape. The parser later filters their rows on
                // id_speciale_evento.
                url = getResources().getString(R.string.link_speciali);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("ida", Utils.getPref("IDA", getApplicationContext())));
                nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);
                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);
                llordinamento.setVisibility(View.INVISIBLE);
                aggiornaCitta();
                llordinamento.getLayoutParams().height = 0;
            }
            break;
            case Utils.SCELTA_ONLY_SOCIAL: {
                Log.d("TAG", "SCELTA_ONLY_SOCIAL");
                // Social-only has its own endpoint, but its response is parsed from the same
                // "social" key as the other social types.
                url = getResources().getString(R.string.link_social);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("ida", Utils.getPref("IDA", getApplicationContext())));
                nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);
                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);
                llordinamento.setVisibility(View.INVISIBLE);
                aggiornaCitta();
                llordinamento.getLayoutParams().height = 0;
            }
            break;
            case Utils.EVENTI_AROUND_ME: {
                // Set first to the generic message, then replaced with the calendar message at the
                // end of this branch.
                text_no_data = (TextView) findViewById(R.id.text_no_data);
                text_no_data.setText(getString(R.string.nessun_dato));
                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);

                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);

                testo_ordinamento = (TextView) findViewById(R.id.ordinamento);
                testo_ordinamento.setVisibility(View.INVISIBLE);
                llordinamento.setVisibility(View.INVISIBLE);

                // Nearby events reuse the news endpoint. The events category id, the saved
                // position and today's date tell this request apart.
                url = getResources().getString(R.string.link_lista_news);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("idcn", Utils.IDCN_EVENTI));
                nameValuePairs.add(new BasicNameValuePair("ida", Utils.getPref("IDA", getApplicationContext())));
                nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                nameValuePairs.add(new BasicNameValuePair("lat", sharedPref.getString(getResources().getString(R.string.saved_location_latitude), getResources().getString(R.string.stored_location_latitude))));
                nameValuePairs.add(new BasicNameValuePair("long", sharedPref.getString(getResources().getString(R.string.saved_location_longitude), getResources().getString(R.string.stored_location_longitude))));
                nameValuePairs.add(new BasicNameValuePair("today", strDate));

                // Kept for the map screen so that it can ask for the same category.
                idcn = Utils.IDCN_EVENTI;

                aggiornaCitta();
                llordinamento.getLayoutParams().height = 0;
                text_no_data.setText(getString(R.string.nessun_evento_calendario));
            }
            break;
            // Same request as the events branch except for the offers category id, which is also
            // kept for the map screen.
            case Utils.OFFERTE_AROUND_ME: {
                text_no_data = (TextView) findViewById(R.id.text_no_data);
                text_no_data.setText(getString(R.string.nessun_dato));

                nome_citta = (TextView) findViewById(R.id.nome_citta);
                header_francising = (RelativeLayout) findViewById(R.id.header_francising);

                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);

                testo_ordinamento = (TextView) findViewById(R.id.ordinamento);
                testo_ordinamento.setVisibility(View.INVISIBLE);
                llordinamento.setVisibility(View.INVISIBLE);

                url = getResources().getString(R.string.link_lista_news);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("idcn", Utils.IDCN_OFFERTE));
                nameValuePairs.add(new BasicNameValuePair("ida", Utils.getPref("IDA", getApplicationContext())));
                nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                nameValuePairs.add(new BasicNameValuePair("lat", sharedPref.getString(getResources().getString(R.string.saved_location_latitude), getResources().getString(R.string.stored_location_latitude))));
                nameValuePairs.add(new BasicNameValuePair("long", sharedPref.getString(getResources().getString(R.string.saved_location_longitude), getResources().getString(R.string.stored_location_longitude))));
                nameValuePairs.add(new BasicNameValuePair("today", strDate));

                idcn = Utils.IDCN_OFFERTE;

                aggiornaCitta();
                llordinamento.getLayoutParams().height = 0;
                text_no_data.setText(getString(R.string.nessun_evento_calendario));
            }
            break;
            // Any other list type, zero included, gets ida appended directly to the news endpoint
            // and no parameter list. The literal zero case of the parser reads that response.
            default:
                url = getResources().getString(R.string.link_lista_news);
                url = url.concat(ida);
                llordinamento = (LinearLayout) findViewById(R.id.llordinamento);
                llordinamento.setVisibility(View.INVISIBLE);
                break;
        }

        // Shown before the fetch starts. Each path through setURL's callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        // Starts the first load with the url and parameters set by the switch.
        setURL();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A blank title. The parsers replace it per list type once rows arrive.
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Up navigation goes to the home screen with CLEAR_TOP, which removes activities stacked
        // above it, and then finishes this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(getApplicationContext(), HomeActivity.class);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
            }
        });

        // Favourites mode shows its title at once. The venue parser sets it again for every row it
        // reads.
        if (preferiti == 1) {
            toolbar.setTitle(getString(R.string.preferiti));
        }

        // Built here so that onStart can connect it. onStart always runs after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Replaces url and nameValuePairs with a news request carrying the given sort value, so it
     * only takes effect if setURL runs afterwards. The idLocale extra is sent as "idl" when it is
     * present and non-empty. Unlike the other branches, no ida is sent, only idts. It reads extras
     * directly, so it expects the activity to have been started with a bundle.
     */
    public void ordinaLista(String ordinamento) {
        url = getResources().getString(R.string.link_lista_news);
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
        if (extras.getString("idLocale") != null && !extras.getString("idLocale").equals("")) {
            String idLocale = extras.getString("idLocale");
            Log.d("ID_LOCALE", "" + idLocale);
            nameValuePairs.add(new BasicNameValuePair("idl", idLocale));
        }
        nameValuePairs.add(new BasicNameValuePair("ord", ordinamento));
    }

    /**
     * Switches between the two sort orders. Checked sends ord "1" with the last-minute label;
     * unchecked sends "0" with the insertion label. Each state rebuilds the parameters through
     * ordinaLista and reloads through setURL, which starts a fresh row list, adapter and
     * progress-free fetch. testo_ordinamento is only looked up in the news and the two nearby
     * branches of onCreate.
     */
    public void onToggleClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
            testo_ordinamento.setText(getString(R.string.ordina_lastminute));
            ordinaLista("1");
            setURL();
        } else {
            testo_ordinamento.setText(getString(R.string.ordina_inserimento));
            ordinaLista("0");
            setURL();
        }
    }

    /**
     * Styles the header from preferences. It loads a font from the app assets, parses the "COLORE"
     * preference as a color string for the background, applies a fixed text color with a small
     * black shadow, and shows the "NOME" preference in upper case. nome_citta and
     * header_francising must be looked up before calling it. Color.parseColor throws on text it
     * cannot read.
     */
    public void aggiornaCitta() {
        Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
        nome_citta.setTypeface(font);
        header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE", getApplicationContext())));

        nome_citta.setTextColor(Color.parseColor("#EDA825"));
        nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);

        nome_citta.setText(Utils.getPref("NOME", getApplicationContext()).toUpperCase());
    }

    /**
     * Runs one load. It resets the row list and adapter, fetches JSON in the background with the
     * current url and nameValuePairs, then parses the response on the main thread and binds the
     * rows. All of this goes through fields, so a later call replaces what an earlier one set up.
     */
    public void setURL() {
        list = (ListView) findViewById(R.id.list);
        mylist = new ArrayList<HashMap<String, String>>();
        if (tipologia_lista == Utils.LOCALI) {
            // Venue lists pass the adapter the fixed value 5 instead of their list type; every
            // other type passes tipologia_lista.
            adapter = new LazyAdapter(this, mylist, 5);
        } else {
            Log.d("TAG", "new LazyAdapter(this, mylist, " + tipologia_lista + ")");
            adapter = new LazyAdapter(this, mylist, tipologia_lista);
        }

        // doInBackground only makes the network call. All view work waits for onPostExecute, which
        // runs on the main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Log.d("TAG", "url:" + url);
                    // The default list has no parameter list, so it is logged as "null".
                    Log.d("TAG", "nameValuePairs:" + nameValuePairs);
                    Log.d("TAG", "tipologia_lista:" + tipologia_lista);
                    // The result lands in the shared json field. A thrown exception leaves that
                    // field as it was before this call.
                    json = JSONfunctions.getJSONfromURL(url, nameValuePairs);
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // A null result tells the user of a connection error and closes the screen, so no
                // empty list is shown.
                if (json == null) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    try {
                        // Each case reads a different top-level array and set of JSON keys, and
                        // fills the map keys that the adapter and the tap handler read back.
                        switch (tipologia_lista) {
                            // Literal zero is the list type that reaches the default branch of
                            // onCreate. It reads the "news" array with the keys ID, FOTO,
                            // DESCRIZIONE and DETTAGLI.
                            case 0: {
                                JSONArray news = json.getJSONArray("news");
                                num_annunci = news.length();
                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = news.getJSONObject(i);
                                    // ID is read outside the inner try, so a row without an
                                    // integer ID throws to the outer catch and the whole list is
                                    // dropped with a parsing toast.
                                    map.put("idd", Integer.toString(e.getInt("ID")));

                                    // One try covers all three fields. If FOTO is missing,
                                    // getString throws before DESCRIZIONE and DETTAGLI are read,
                                    // so the row keeps only idd but is still added.
                                    try {
                                        // A value that reads as the text "null" is stored as an
                                        // empty string, so every key that was reached holds
                                        // printable text.
                                        if (e.getString("FOTO") != null && !e.getString("FOTO").equals("null")) {
                                            map.put("link_image", e.getString("FOTO"));
                                        } else {
                                            map.put("link_image", "");
                                        }

                                        if (e.getString("DESCRIZIONE") != null && !e.getString("DESCRIZIONE").equals("null")) {
                                            map.put("info", e.getString("DESCRIZIONE"));
                                        } else {
                                            map.put("info", "");
                                        }

                                        if (e.getString("DETTAGLI") != null && !e.getString("DETTAGLI").equals("null")) {
                                            map.put("info_deejay_piccolo", e.getString("DETTAGLI"));
                                        } else {
                                            map.put("info_deejay_piccolo", "");
                                        }
                                    } catch (JSONException ex) {

                                    }
                                    mylist.add(map);
                                }
                            }
                            break;
                            // News shows the sort bar, then hides it again when the array is
                            // empty. For example, zero items leave the bar invisible, and three
                            // items leave it visible.
                            case Utils.SCELTA_NEWS: {
                                llordinamento.setVisibility(View.VISIBLE);
                                JSONArray news = json.getJSONArray("news");
                                num_annunci = news.length();
                                if (num_annunci == 0)
                                    llordinamento.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = news.getJSONObject(i);
                                    // ID_NEWS and ID_CATEGORIA are read outside any inner try, so
                                    // one row missing either ends the parse for all rows.
                                    map.put("idd", Integer.toString(e.getInt("ID_NEWS")));
                                    map.put("idcn", Integer.toString(e.getInt("ID_CATEGORIA")));

                                    // Each field here has its own try, so a missing key drops only
                                    // that key from the map, unlike the literal zero case.
                                    try {
                                        if (e.getString("PATH_IMAGE") != null && !e.getString("PATH_IMAGE").equals("null")) {
                                            map.put("link_image", e.getString("PATH_IMAGE"));
                                        } else {
                                            map.put("link_image", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("TITOLO") != null && !e.getString("TITOLO").equals("null")) {
                                            map.put("titolo", e.getString("TITOLO"));
                                        } else {
                                            map.put("titolo", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {

                                        if (e.getString("DESCRIZIONE") != null && !e.getString("DESCRIZIONE").equals("null")) {
                                            map.put("info", e.getString("DESCRIZIONE"));
                                        } else {
                                            map.put("info", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        // CAMPO_1D is stored under data_news as text, with no date
                                        // parsing.
                                        if (e.getString("CAMPO_1D") != null && !e.getString("CAMPO_1D").equals("null")) {
                                            map.put("data_news", e.getString("CAMPO_1D"));
                                        } else {
                                            map.put("data_news", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("RAGIONE_SOCIALE") != null && !e.getString("RAGIONE_SOCIALE").equals("null")) {
                                            map.put("nome_locale", e.getString("RAGIONE_SOCIALE"));
                                        } else {
                                            map.put("nome_locale", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    // The title is set once per row, so an empty array leaves the
                                    // blank title from onCreate.
                                    getSupportActionBar().setTitle(ListaLocaliENews.this.getString(R.string.eventi_offerte));
                                    mylist.add(map);
                                }
                            }
                            break;
                            // Three list types share one parser that keeps only NOME as titolo and
                            // URL as url from the "social" array.
                            case Utils.SCELTA_ALTRE_PAGINE:
                            case Utils.SCELTA_SOCIAL:
                            case Utils.SCELTA_ONLY_SOCIAL: {

                                Log.d("TAG", "SCELTA_SOCIAL|SCELTA_ALTRE_PAGINE | SCELTA_ONLY_SOCIAL");
                                JSONArray social = json.getJSONArray("social");
                                num_annunci = social.length();
                                if (num_annunci == 0)
                                    llordinamento.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = social.getJSONObject(i);

                                    try {
                                        if (e.getString("NOME") != null && !e.getString("NOME").equals("null")) {
                                            map.put("titolo", e.getString("NOME"));
                                        } else {
                                            map.put("titolo", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("URL") != null && !e.getString("URL").equals("null")) {
                                            map.put("url", e.getString("URL"));
                                        } else {
                                            map.put("url", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    mylist.add(map);
                                    // Set inside the loop, so an empty array leaves the toolbar
                                    // title unchanged.
                                    toolbar.setTitle(ListaLocaliENews.this.getString(R.string.social));
                                }
                            }
                            break;
                            case Utils.SCELTA_SPECIALI:
                                Log.d("TAG", "case SCELTA_SPECIALI");
                                // Specials read the same "social" array. A row reaches the list
                                // only when its id_speciale_evento parses to a non-zero integer;
                                // for example, "0" drops the row while "7" keeps it.
                                JSONArray speciali = json.getJSONArray("social");
                                num_annunci = speciali.length();
                                if (num_annunci == 0)
                                    llordinamento.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = speciali.getJSONObject(i);

                                    try {
                                        if (e.getString("NOME") != null && !e.getString("NOME").equals("null")) {
                                            map.put("titolo", e.getString("NOME"));
                                        } else {
                                            map.put("titolo", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("URL") != null && !e.getString("URL").equals("null")) {
                                            map.put("url", e.getString("URL"));
                                        } else {
                                            map.put("url", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (Integer.parseInt(e.getString("id_speciale_evento")) != 0) {
                                            mylist.add(map);
                                        }
                                    } catch (JSONException ex) {

                                    }
                                    // The specials title is applied per row, including rows the
                                    // filter above dropped.
                                    toolbar.setTitle(ListaLocaliENews.this.getString(R.string.speciali));
                                }
                                break;
                            case Utils.LOCALI:
                                // Venues collapse the sort bar and request a new layout so that
                                // the height change takes effect.
                                llordinamento.getLayoutParams().height = 0;
                                llordinamento.requestLayout();
                                JSONArray locali = json.getJSONArray("locali");
                                num_annunci = locali.length();
                                if (num_annunci == 0)
                                    llordinamento.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = locali.getJSONObject(i);
                                    // ID sits outside the inner try, so a venue without an integer
                                    // ID ends the whole parse through the outer catch.
                                    map.put("idd", Integer.toString(e.getInt("ID")));

                                    // A single try covers every field below, so the first missing
                                    // key leaves the remaining keys absent from this row. The row
                                    // is still added after the catch.
                                    try {
                                        if (e.getString("TITOLO") != null && !e.getString("TITOLO").equals("null")) {
                                            map.put("titolo", e.getString("TITOLO"));
                                        } else {
                                            map.put("titolo", "");
                                        }

                                        if (e.getString("DESCRIZIONE") != null && !e.getString("DESCRIZIONE").equals("null")) {
                                            map.put("descrizione", e.getString("DESCRIZIONE"));
                                        } else {
                                            map.put("descrizione", "");
                                        }

                                        // localita is always stored as an empty string for venues.
                                        map.put("localita", "");


                                        if (e.getString("TIPOLOGIA1") != null && !e.getString("TIPOLOGIA1").equals("null")) {
                                            map.put("tipologia", e.getString("TIPOLOGIA1"));
                                        } else {
                                            map.put("tipologia", "");
                                        }

                                        if (e.getString("TELEFONO") != null && !e.getString("TELEFONO").equals("null")) {
                                            map.put("telefono", e.getString("TELEFONO"));
                                        } else {
                                            map.put("telefono", "");
                                        }

                                        if (e.getString("DISTANZA") != null && !e.getString("DISTANZA").equals("null")) {
                                            map.put("distanza", e.getString("DISTANZA"));
                                        } else {
                                            map.put("distanza", "");
                                        }

                                        if (e.getString("RATING") != null && !e.getString("RATING").equals("null")) {
                                            map.put("rating", e.getString("RATING"));
                                        } else {
                                            map.put("rating", "");
                                        }

                                        if (e.getString("PAGAMENTO") != null && !e.getString("PAGAMENTO").equals("null")) {
                                            map.put("pagamento", e.getString("PAGAMENTO"));
                                        } else {
                                            map.put("pagamento", "");
                                        }
                                        Log.d("PAGAMENTO", "PAGAMENTO:" + e.getString("PAGAMENTO"));
                                        if (e.getString("PATH_IMAGE") != null && !e.getString("PAGAMENTO").equals("1")) {
                                            map.put("link_image", e.getString("PATH_IMAGE"));
                                        } else {
                                            map.put("link_image", "");
                                        }

                                        // The venue title is set per row and then replaced by the
                                        // favourites title when preferiti is 1, so in favourites
                                        // mode the favourites title wins on every row.
                                        toolbar.setTitle(ListaLocaliENews.this.getString(R.string.locali));
                                        if (preferiti == 1) {
                                            toolbar.setTitle(ListaLocaliENews.this.getString(R.string.preferiti));
                                        }
                                    } catch (JSONException ex) {

                                    }
                                    mylist.add(map);
                                }
                                break;
                            // Nearby events: a missing "news" array is only logged. num_annunci
                            // then keeps its previous value, which is zero on the first load, so
                            // the loop is skipped and the empty view shows.
                            case Utils.EVENTI_AROUND_ME: {
                                Log.d("TAG", "Eventi intorno a me");
                                JSONArray eventi_intorno_me = null;
                                Log.d("TAG", "json:" + json);
                                try {
                                    eventi_intorno_me = json.getJSONArray("news");
                                    Log.d("TAG", "JSONArray:" + eventi_intorno_me);
                                    num_annunci = eventi_intorno_me.length();

                                } catch (JSONException je) {
                                    Log.e("TAG", "JSONException:" + je);
                                }
                                Log.d("TAG", "num_annunci:" + num_annunci);
                                if (num_annunci == 0)
                                    llordinamento.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = eventi_intorno_me.getJSONObject(i);
                                    Log.d("TAG", "JSONObject:" + e);
                                    // As in news, the two ids are read outside any try, so one bad
                                    // row ends the parse for all rows.
                                    map.put("idd", Integer.toString(e.getInt("ID_NEWS")));
                                    map.put("idcn", Integer.toString(e.getInt("ID_CATEGORIA")));

                                    try {
                                        if (e.getString("PATH_IMAGE") != null && !e.getString("PATH_IMAGE").equals("null")) {
                                            map.put("link_image", e.getString("PATH_IMAGE"));
                                        } else {
                                            map.put("link_image", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("TITOLO") != null && !e.getString("TITOLO").equals("null")) {
                                            map.put("titolo", e.getString("TITOLO"));
                                        } else {
                                            map.put("titolo", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {

                                        if (e.getString("DESCRIZIONE") != null && !e.getString("DESCRIZIONE").equals("null")) {
                                            map.put("info", e.getString("DESCRIZIONE"));
                                        } else {
                                            map.put("info", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {

                                        // Unlike plain news, nearby rows also carry distanza from
                                        // the server.
                                        if (e.getString("DISTANZA") != null && !e.getString("DISTANZA").equals("null")) {
                                            map.put("distanza", e.getString("DISTANZA"));
                                        } else {
                                            map.put("distanza", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("CAMPO_1D") != null && !e.getString("CAMPO_1D").equals("null")) {
                                            map.put("data_news", e.getString("CAMPO_1D"));
                                        } else {
                                            map.put("data_news", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("RAGIONE_SOCIALE") != null && !e.getString("RAGIONE_SOCIALE").equals("null")) {
                                            map.put("nome_locale", e.getString("RAGIONE_SOCIALE"));
                                        } else {
                                            map.put("nome_locale", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    // The nearby-events title is set per row; with no rows the
                                    // blank title stays.
                                    getSupportActionBar().setTitle(ListaLocaliENews.this.getString(R.string.eventi_intorno));
                                    mylist.add(map);
                                }

                                break;
                            }
                            // Nearby offers are parsed exactly like nearby events; only the log
                            // text and the title differ.
                            case Utils.OFFERTE_AROUND_ME: {
                                Log.d("TAG", "Offerte intorno a me");
                                JSONArray offerte_intorno_me = null;
                                Log.d("TAG", "json:" + json);
                                try {
                                    offerte_intorno_me = json.getJSONArray("news");
                                    Log.d("TAG", "JSONArray:" + offerte_intorno_me);
                                    num_annunci = offerte_intorno_me.length();

                                } catch (JSONException je) {
                                    Log.e("TAG", "JSONException:" + je);
                                }

                                Log.d("TAG", "num_annunci:" + num_annunci);

                                if (num_annunci == 0)
                                    llordinamento.setVisibility(View.INVISIBLE);

                                for (int i = 0; i < num_annunci; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject e = offerte_intorno_me.getJSONObject(i);
                                    map.put("idd", Integer.toString(e.getInt("ID_NEWS")));
                                    map.put("idcn", Integer.toString(e.getInt("ID_CATEGORIA")));

                                    try {
                                        if (e.getString("PATH_IMAGE") != null && !e.getString("PATH_IMAGE").equals("null")) {
                                            map.put("link_image", e.getString("PATH_IMAGE"));
                                        } else {
                                            map.put("link_image", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("TITOLO") != null && !e.getString("TITOLO").equals("null")) {
                                            map.put("titolo", e.getString("TITOLO"));
                                        } else {
                                            map.put("titolo", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {

                                        if (e.getString("DESCRIZIONE") != null && !e.getString("DESCRIZIONE").equals("null")) {
                                            map.put("info", e.getString("DESCRIZIONE"));
                                        } else {
                                            map.put("info", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {

                                        if (e.getString("DISTANZA") != null && !e.getString("DISTANZA").equals("null")) {
                                            map.put("distanza", e.getString("DISTANZA"));
                                        } else {
                                            map.put("distanza", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("CAMPO_1D") != null && !e.getString("CAMPO_1D").equals("null")) {
                                            map.put("data_news", e.getString("CAMPO_1D"));
                                        } else {
                                            map.put("data_news", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    try {
                                        if (e.getString("RAGIONE_SOCIALE") != null && !e.getString("RAGIONE_SOCIALE").equals("null")) {
                                            map.put("nome_locale", e.getString("RAGIONE_SOCIALE"));
                                        } else {
                                            map.put("nome_locale", "");
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    getSupportActionBar().setTitle(ListaLocaliENews.this.getString(R.string.offerte_intorno));
                                    mylist.add(map);
                                }

                                break;
                            }
                        }

                        // Reached only when every case finished without an exception. The dialog
                        // closes before binding.
                        progressDialog.dismiss();
                        // An empty result reveals the no_data view. The list itself is still bound
                        // below, with no rows.
                        if (mylist != null && mylist.size() == 0)
                            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        Log.d("TAG", "mylist.size():" + mylist.size());
                        // The adapter is attached only after parsing has filled mylist.
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                                    long l) {
                                // Stored in a field for the thread below to read.
                                riga_scelta = (HashMap<String, String>) adapter.getItem(i);
                                // Intent building and startActivity run on a new thread. Any
                                // exception inside is swallowed, so, for example, a social row
                                // without a url key makes the tap do nothing.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Social, other-pages, speciali and social-only rows
                                            // open their "url" in the in-app web view.
                                            if (tipologia_lista == Utils.SCELTA_ALTRE_PAGINE || tipologia_lista == Utils.SCELTA_SOCIAL || tipologia_lista == Utils.SCELTA_ONLY_SOCIAL || tipologia_lista == Utils.SCELTA_SPECIALI) {
                                                Uri uri;
                                                if (!riga_scelta.get("url").startsWith("http://") && !riga_scelta.get("url").startsWith("https://")) {
                                                    uri = Uri.parse("http://" + riga_scelta.get("url"));
                                                } else {
                                                    uri = Uri.parse(riga_scelta.get("url"));
                                                }

                                                // The parsed Uri object itself goes as the "url"
                                                // extra, together with an empty title and
                                                // private_area set to false.
                                                Intent myIntent = new Intent(getApplicationContext(), MyWebView.class);
                                                myIntent.putExtra("url", uri);
                                                myIntent.putExtra("title", "");
                                                myIntent.putExtra("private_area", false);
                                                startActivity(myIntent);
                                            } else {
                                                // Venue rows and the literal zero type open
                                                // Dettaglio. News and the two nearby types open
                                                // DettaglioNews instead and also pass the row's
                                                // category id.
                                                Intent intent = new Intent(ListaLocaliENews.this, Dettaglio.class);
                                                if (tipologia_lista == Utils.SCELTA_NEWS ||
                                                        tipologia_lista == Utils.EVENTI_AROUND_ME ||
                                                        tipologia_lista == Utils.OFFERTE_AROUND_ME) {
                                                    intent = new Intent(ListaLocaliENews.this, DettaglioNews.class);
                                                    intent.putExtra("idcn", riga_scelta.get("idcn"));
                                                }
                                                // Every detail screen gets the row's idd as "idp",
                                                // plus the list type so that it knows how to read
                                                // it.
                                                intent.putExtra("idp", riga_scelta.get("idd"));
                                                intent.putExtra("tipologia_lista", tipologia_lista);

                                                startActivity(intent);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }.start();

                            }
                        });
                    } catch (Exception e) {
                        // Any parse failure lands here. The dialog closes and a toast tells of it,
                        // but the adapter and click listener are never set, so the list keeps its
                        // previous state.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Errore parsing data", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map menu is inflated only for news, venues and the two nearby types. The other types
        // get no items, although returning true still lets the menu show.
        switch (tipologia_lista) {
            case Utils.SCELTA_NEWS:
            case Utils.LOCALI:
            case Utils.EVENTI_AROUND_ME:
            case Utils.OFFERTE_AROUND_ME:
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.lista_menu, menu);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The gps item opens the map screen in multi mode with the same filters, location ids,
        // category and list type that this list was built from.
        if (item.getItemId() == R.id.gps) {
            Log.d("TAG", "GPS pressed");
            try {

                Intent intent = new Intent(getApplicationContext(), Mappe.class);
                intent.putExtra("multi", 1);
                intent.putExtra("campo1s", campo1s);
                intent.putExtra("campo2s", campo2s);
                intent.putExtra("campo3s", campo3s);
                intent.putExtra("campo4s", campo4s);
                intent.putExtra("campo5s", campo5s);
                intent.putExtra("idComune", idComune);
                intent.putExtra("idLocalita", idLocalita);
                intent.putExtra("idcn", idcn);
                intent.putExtra("tipologia_lista", tipologia_lista);
                startActivity(intent);
            } catch (ActivityNotFoundException ee) {
            }
        }

        // Returns false for every item, gps included. Up navigation does not come through here;
        // the toolbar listener set in onCreate handles it.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate. The null check covers a destroy that comes before
        // the helper was created.
        if (dbh != null) {
            dbh.close();
        }
        // A screen left while the list loads takes its dialog with it.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Client.connect chiamata su onStart
        client.connect();
        // A view action for app indexing is started on every onStart and ended in onStop,
        // alongside the client's connect and disconnect.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW, // TYPE
                "ListaLocaliENews Page", // TITLE
                Uri.parse("http://host/path"), // URL
                Uri.parse("android-app://altetix.aecgenova/http/host/path") // App URI
        );
        // Needs the client connected on the line above.
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Built with the same values as in onStart so that the end call matches the started
        // action.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW, // TYPE
                "ListaLocaliENews Page", // TITLE
                Uri.parse("http://host/path"), // URL
                Uri.parse("android-app://altetix.aecgenova/http/host/path") // App URI
        );
        // The view is ended before disconnecting, because the end call goes through the client
        // while it is still connected.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
