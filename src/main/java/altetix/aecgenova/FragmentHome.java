/*
 * Builds the home dashboard. It inflates the layout, binds the tiles, and on the first creation in
 * the process seeds city settings from string resources, then asks the server for the city list.
 * When that list arrives, getLocalita stores the last city's settings as preferences and calls
 * aggiornaCitta. aggiornaCitta repaints the header from those preferences and calls caricaNews,
 * which fetches the featured news into the news box. Each tile click shows a progress dialog and
 * starts another screen from a worker thread. The AsyncTask callbacks pass their results through
 * instance fields such as json and jsonLocalita.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields set in onCreateView are read later by the click handlers and the AsyncTask callbacks, so
 * they must be bound before any of these run.
 */
public class FragmentHome extends Fragment {

    View view;
    Intent intent;
    Context context;
    /**
     * Holds the stored user_id, or 0 when it is absent or was stored with a non-int type.
     */
    int check;
    /**
     * Number of cities in the last city-list response. It is only written, from getLocalita's
     * callback.
     */
    int num_localita;
    String user_name;
    private SharedPreferences sharedPref;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences appSharedPrefs;

    LinearLayout trova_il_locale;
    LinearLayout calendario_offerte;
    LinearLayout calendario_eventi;
    LinearLayout offerte_aroundme;
    LinearLayout eventi_aroundme;
    LinearLayout locali_aroundme;
    LinearLayout ll;
    LinearLayout header_francising;
    ImageView image_root;
    Context cont;
    ProgressDialog progr_dialog;
    TextView news_titolo, news_descrizione, nome_citta;
    ImageView imageNews;
    String url_info;
    /**
     * Written by caricaNews' doInBackground and read by its onPostExecute. A request that throws
     * leaves the previous value in place.
     */
    JSONObject json;
    /**
     * Written by getLocalita's doInBackground and read by its onPostExecute. It is null until a
     * request succeeds.
     */
    JSONObject jsonLocalita;
    ArrayList<NameValuePair> nameValuePairs;
    ArrayList<NameValuePair> nameValuePairsParameterForUrlLoc;
    /**
     * Name of the private preferences file holding user data such as user_id, separate from the
     * default preferences in sharedPref.
     */
    static final String USER_PREFS = "USER_PREFS";
    Context cc;
    DatabaseHelper dbh;
    String ida;
    HashMap<String, String> MapLocalitaToId ;
    ArrayList<Citta> listaCitta;
    /**
     * Full URL of the last news image requested, built from the R.string.path prefix.
     */
    private String link = null;
    static final String TAG = "FragmentHome";
    String urlLocalita;
    ArrayList<String> nomiLocalitaList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.home, container, false);

        locali_aroundme = (LinearLayout) view.findViewById(R.id.locali_aroundme);
        offerte_aroundme = (LinearLayout) view.findViewById(R.id.offerte_aroundme);
        eventi_aroundme = (LinearLayout) view.findViewById(R.id.eventi_aroundme);
        trova_il_locale = (LinearLayout) view.findViewById(R.id.trova_il_locale);
        calendario_offerte = (LinearLayout) view.findViewById(R.id.calendario_offerte);
        calendario_eventi = (LinearLayout) view.findViewById(R.id.calendario_eventi);
        TextView news = (TextView) view.findViewById(R.id.tv2);
        TextView news_around_me = (TextView) view.findViewById(R.id.tv3);
        TextView trova_locale = (TextView) view.findViewById(R.id.tv4);
        TextView cal_offerte = (TextView) view.findViewById(R.id.tv5);
        TextView cal_eventi = (TextView) view.findViewById(R.id.tv6);
        ll = (LinearLayout) view.findViewById(R.id.buttons);
        nome_citta = (TextView) view.findViewById(R.id.nome_citta);
        header_francising = (LinearLayout) view.findViewById(R.id.header_francising);
        image_root = (ImageView) view.findViewById(R.id.image_root);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Log.i("GlobalRef",GlobalRef.firstTime+"");
        appSharedPrefs = getActivity().getApplicationContext().getSharedPreferences(USER_PREFS, Activity.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        user_name = "user_name_prefs";
        // getInt throws ClassCastException when user_id was saved under another type. The catch
        // overwrites it with int 0 and rereads it, so check ends as 0 in that case.
        try {
            check = appSharedPrefs.getInt("user_id", 0);
        }
        catch (ClassCastException cce) {
            SharedPreferences.Editor editor = appSharedPrefs.edit();
            editor.putInt("user_id", 0);
            editor.commit();
            check = appSharedPrefs.getInt("user_id", 0);
        }
        Typeface.createFromAsset(getActivity().getAssets(), "HelveticaLight.ttf");
        listaCitta = new ArrayList<>();
        MapLocalitaToId = new HashMap<>();
        context = getActivity();
        dbh  =  new DatabaseHelper(getActivity().getApplicationContext());
        cc =  getActivity().getApplicationContext();
        ida = getString(R.string.id_agenzia);
        cont = getActivity();
        url_info = getResources().getString(R.string.link_news_vetrina);
        ida = getString(R.string.id_agenzia);
        // GlobalRef.firstTime is static, so it is cleared before seeding. Only the first creation
        // in the process seeds defaults and starts getLocalita. Within this class, the header and
        // news are filled only through getLocalita's callback.
        if (GlobalRef.firstTime) {
            GlobalRef.firstTime = false;
            Log.i("INIZIALIZZAZIONE", "FIRSTTIME ERA null");
            // Writes resource defaults first, so the IDA, NOME, IDTS, COLORE, URI and
            // UTILIZZO_DISTRETTI reads have values even if the city request fails. getLocalita
            // overwrites them when a non-empty list arrives.
            Utils.putPref("IDA",getString(R.string.id_agenzia),getActivity().getApplicationContext());
            Utils.putPref("NOME",getString(R.string.nome_citta),getActivity().getApplicationContext());
            Utils.putPref("IDTS",getString(R.string.id_tipo_servizio),getActivity().getApplicationContext());
            Utils.putPref("COLORE",getString(R.string.primary_string),getActivity().getApplicationContext());
            Utils.putPref("URI",getString(R.string.link_facebook_page),getActivity().getApplicationContext());
            Utils.putPref("UTILIZZO_DISTRETTI",getString(R.string.utilizzo_distretti),getActivity().getApplicationContext());
            // Stored as the string "1", like every other value written through Utils.putPref here.
            Utils.putPref("NOTIFICATION_ENABLE","1",getActivity().getApplicationContext());
            getLocalita();

        }
        // Shared by aec1 and aec3. It is reassigned at the aec2 step, so aec2 gets a different
        // face.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Miscasted Bold.otf" );
        TextView text_aec1 = (TextView) view.findViewById(R.id.aec1);
        text_aec1.setShadowLayer(2.0f, 0.0f, 1.0f, Color.BLACK);
        text_aec1.setText(getString(R.string.aperitivi ));
        text_aec1.setTypeface(font);
        TextView text_aec3 = (TextView) view.findViewById(R.id.aec3);
        text_aec3.setShadowLayer(2.0f, 0.0f, 1.0f, Color.BLACK);
        text_aec3.setText(getString(R.string.cene ));
        text_aec3.setTypeface(font);
        TextView text_aec2 = (TextView) view.findViewById(R.id.aec2);
        text_aec2.setShadowLayer(2.0f, 0.0f, 1.0f, Color.BLACK);
        text_aec2.setText(getString(R.string.e ));
        font = Typeface.createFromAsset(getActivity().getAssets(), "CWMAGIK_.ttf" );
        text_aec2.setTypeface(font);
        news_titolo = (TextView) view.findViewById(R.id.news_titolo);
        news_descrizione = (TextView) view.findViewById(R.id.news_descrizione);
        imageNews = (ImageView) view.findViewById(R.id.image_news);
        // Tapping the news box opens the news list. Every tile repeats one pattern: show an
        // indeterminate dialog on the UI thread, then build and start the intent in a new thread,
        // which dismisses the dialog.
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click stores a new dialog here, replacing the reference to any earlier one.
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(getActivity().getApplicationContext(), ListaLocaliENews.class);
                            intent.putExtra("tipologia_lista", Utils.SCELTA_NEWS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });
        // Opens the venue list in its nearby mode. The extra mappe="1" goes with the LOCALI list
        // type.
        locali_aroundme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            intent = new Intent(getActivity().getApplicationContext() ,ListaLocaliENews.class);
                            intent.putExtra("tipologia_lista",Utils.LOCALI);
                            intent.putExtra("mappe","1");
                            startActivity(intent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });

        // Opens FiltraProdotti with no extras.
        trova_il_locale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(getActivity().getApplicationContext(), FiltraProdotti.class);
                            startActivity(intent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });
        // The offers calendar and the events calendar open the same ChooseDateWithPicker screen.
        // Only the idcn extra tells them apart.
        calendario_offerte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Log.d("HOME", "calendario_offerte clicked");
                            Intent intent = new Intent(getActivity().getApplicationContext(), ChooseDateWithPicker.class);
                            intent.putExtra("idcn",Utils.IDCN_OFFERTE);
                            startActivity(intent);
                        } catch (Exception activityException) {
                            Log.d("EXCEPTION LOAD PAGE 3",activityException.getMessage());
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });
        calendario_eventi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Log.d("HOME", "calendario_eventi clicked");
                            Intent intent = new Intent(getActivity().getApplicationContext(), ChooseDateWithPicker.class);
                            intent.putExtra("idcn",Utils.IDCN_EVENTI);
                            startActivity(intent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });
        // Events near the user. The list type is EVENTI_AROUND_ME and idcn is the events category.
        eventi_aroundme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(getActivity().getApplicationContext(), ListaLocaliENews.class);
                            intent.putExtra("tipologia_lista", Utils.EVENTI_AROUND_ME);
                            intent.putExtra("idcn",Utils.IDCN_EVENTI);
                            startActivity(intent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });
        // Offers near the user, mirroring the events tile but with the OFFERTE values.
        offerte_aroundme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progr_dialog = ProgressDialog.show(getActivity(), "", getString(R.string.caricamento), true);
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(getActivity().getApplicationContext(), ListaLocaliENews.class);
                            intent.putExtra("tipologia_lista", Utils.OFFERTE_AROUND_ME);
                            intent.putExtra("idcn",Utils.IDCN_OFFERTE);
                            startActivity(intent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                        progr_dialog.dismiss();
                    }
                };
                thread.start();
            }
        });
        return view;
    }

    /**
     * Posts ida and idts, read from the current preferences, to url_info and fills the news box
     * from the news_vetrina array. Because the parameters come from preferences, it shows news for
     * the city last written by getLocalita or seeded from resources.
     */
    public void caricaNews() {
        try {
            // A new list is built on every call, and the background task reads it through the
            // shared field.
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("ida", Utils.getPref("IDA",getActivity().getApplicationContext())));
            nameValuePairs.add(new BasicNameValuePair("idts",Utils.getPref("IDTS",getActivity().getApplicationContext())));
            // Clears the old text before the request, so stale news is not shown while loading or
            // after a failure.
            news_titolo.setText("");
            news_descrizione.setText("");
            // Local AsyncTask: doInBackground runs off the UI thread, and onPostExecute runs back
            // on it, where views may be touched.
            class JSONParse extends AsyncTask<Void, Void, Void> {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Any exception is swallowed, so json keeps its prior value. On the first
                        // call that is null, which onPostExecute reports as a connection error.
                        json = JSONfunctions.getJSONfromURL(url_info, nameValuePairs);
                    } catch (Exception ex) {
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void res) {
                    // The fragment may have left its activity while the request ran.
                    if (getActivity() == null) return;
                    if (json == null) {
                        Toast toastAuth = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT);
                        toastAuth.show();
                    } else {
                        try {
                            // A response without news_vetrina throws JSONException, which is
                            // logged below, leaving the text cleared.
                            JSONArray news = json.getJSONArray("news_vetrina");
                            // The box is made visible for any array. An empty array hides it
                            // again, keeping its space in the layout since INVISIBLE is used.
                            ll.setVisibility(View.VISIBLE);
                            if (news.length() == 0) {
                                news_titolo.setText("");
                                news_descrizione.setText("");
                                ll.setVisibility(View.INVISIBLE);
                            }
                            // Every entry writes into the same three views, so with three entries
                            // the last one's title, description and image remain. An earlier
                            // entry's value survives only where a later entry skips that field.
                            for (int i = 0; i < news.length(); i++) {
                                JSONObject e = news.getJSONObject(i);
                                // org.json's getString turns a JSON null into the text "null", so
                                // this test skips null fields. A missing key throws JSONException
                                // instead.
                                if (e.getString("DESCRIZIONE") != null && !(e.getString("DESCRIZIONE")).equals("null")) {
                                    // Html.fromHtml renders tags in the server text rather than
                                    // showing them literally.
                                    news_descrizione.setText(Html.fromHtml(e.getString("DESCRIZIONE")));
                                }
                                if (e.getString("TITOLO") != null && !(e.getString("TITOLO")).equals("null")) {
                                    news_titolo.setText(Html.fromHtml(e.getString("TITOLO")) );
                                }
                                if (e.getString("PATH_IMAGE") != null && !(e.getString("PATH_IMAGE")).equals("null")) {
                                    // PATH_IMAGE is a relative path joined to the R.string.path
                                    // prefix. The image is scaled to fit inside 100x75, with the
                                    // placeholder shown while loading and on error.
                                    link = getResources().getString(R.string.path)+e.getString("PATH_IMAGE");
                                    Picasso.with(getActivity().getApplicationContext())
                                    .load(Uri.parse(link) )
                                    .centerInside()
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .resize(100, 75)
                                    .into(imageNews);
                                }
                            }
                        } catch(JSONException e) {
                            Log.e("JSONException1", "Error parsing data "+e.toString());
                        }
                        catch(NullPointerException npe) {
                            Log.e("NullPointerException", "NullPointerException "+npe.toString());
                        }
                    }
                }
            }
            // The task must be executed on the UI thread so that onPostExecute can update the
            // views.
            JSONParse jp = new JSONParse();
            jp.execute();
        } catch (ActivityNotFoundException activityException) {
        }
    }

    /**
     * Repaints the header from the city preferences, then reloads news for that city. It calls
     * getActivity(), so it must run while the fragment is attached.
     */
    public void aggiornaCitta() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Bigmouth.otf");
        nome_citta.setTypeface(tf);
        Log.d("NOME: ", Utils.getPref("NOME", getActivity().getApplicationContext()));
        // The dashboard background is used only when the stored city name equals the build's
        // default city. Any other name gets the generic background.
        if (Utils.getPref("NOME",getActivity().getApplicationContext()).equals(getString(R.string.nome_citta))) {
            image_root.setImageResource(R.drawable.background_dashboard);
        } else {
            image_root.setImageResource(R.drawable.back_generic);
        }
        // COLORE must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise it throws
        // IllegalArgumentException and the remaining steps do not run.
        header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE",getActivity().getApplicationContext())));
        // The city name uses a fixed colour regardless of COLORE, which only affects the header
        // background.
        nome_citta.setTextColor(Color.parseColor("#EDA825"));
        nome_citta.setShadowLayer(2.0f, 0.0f, 1.0f, Color.BLACK);
        // caricaNews only starts an async request, so the name on the next line is set before any
        // news arrives.
        caricaNews();
        nome_citta.setText(Utils.getPref("NOME",getActivity().getApplicationContext()).toUpperCase() );
    }

    @Override
    public void onAttach(Context context)
    {
        // Nothing is stored here. The only extra work is a log call when the context is an
        // Activity.
        super.onAttach(context);
        if (context instanceof Activity){
            Log.wtf("Testing valid URL","|"+"https://cms-assets.tutsplus.com/uploads/users/21/posts/19431/featured_image/CodeFeature.jpg"+"|");
        }
    }

    /**
     * Fetches the city list for this build's agency. The ida parameter is appended with "&", so
     * the link_scelta_citta resource must already contain a query string.
     */
    private void getLocalita() {
        class JSONParseLocalita extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    nameValuePairsParameterForUrlLoc  = new ArrayList<NameValuePair>();
                    urlLocalita = getResources().getString(R.string.link_scelta_citta);
                    nomiLocalitaList = new ArrayList<String>();
                    jsonLocalita = JSONfunctions.getJSONfromURL(urlLocalita+"&ida="+getString(R.string.id_agenzia), null);
                    // If the request returns null, toString throws here and the catch below
                    // swallows it, leaving jsonLocalita null. onPostExecute then does nothing.
                    Log.d("LISTA LOCALITA JSON",jsonLocalita.toString());
                }
                catch (Exception ex) {
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void res) {
                // Returns early when the fragment has left its activity, since every step below
                // needs getActivity().
                if (getActivity() == null) return;
                if (jsonLocalita  != null) {
                    try {
                        // A response without a citta array throws JSONException. This is logged,
                        // and the resource defaults stay in place.
                        JSONArray citta= jsonLocalita.getJSONArray("citta");
                        num_localita = citta.length();
                        // With zero cities, the header is never repainted and no news is
                        // requested, so the seeded defaults remain unused on screen.
                        if (num_localita != 0) {
                            // All entries write the same keys, so the last one wins. With cities A
                            // then B, the preferences end up holding B. A missing key in any entry
                            // throws and stops the loop, which can leave values from two entries
                            // mixed and skips aggiornaCitta.
                            for (int i = 0; i < citta.length(); i++) {
                                JSONObject e = citta.getJSONObject(i);
                                Utils.putPref("IDA",e.getString("IDA"),getActivity().getApplicationContext());
                                Utils.putPref("NOME",e.getString("NOME"),getActivity().getApplicationContext());
                                Utils.putPref("IDTS",e.getString("IDTS"),getActivity().getApplicationContext());
                                Utils.putPref("COLORE",e.getString("COLORE"),getActivity().getApplicationContext());
                                Utils.putPref("URI",e.getString("URI"),getActivity().getApplicationContext());
                                Utils.putPref("UTILIZZO_DISTRETTI",e.getString("UTILIZZO_DISTRETTI"),getActivity().getApplicationContext());
                            }
                            // Runs once after the loop, so the header and news use the final
                            // stored city.
                            aggiornaCitta();
                        }
                    }
                    catch (JSONException jsonException) {
                        Log.d("WORKING WITH JSON",jsonException.getMessage());
                    }
                }
            }
        }
        JSONParseLocalita jp = new JSONParseLocalita();
        jp.execute();
    }

    /**
     * Adds nothing to the base behaviour. No refresh happens on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pass-through. Running AsyncTasks are not cancelled here, which is why the callbacks check
     * getActivity() themselves.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pass-through with no cache trimming.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
