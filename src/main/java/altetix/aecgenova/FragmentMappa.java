/*
 * Shows the items of one list type, downloaded from a server, as markers on a Google map, each
 * tappable through to a detail screen. onCreateView reads the stored position and the host
 * intent's filter extras, picks the request URL and JSON array name from tipologia_lista, and adds
 * a child map fragment. onMapReady keeps the map, wires info-window taps and calls piazzaIMarker.
 * That method posts the filters from a background task, then on the UI thread clears the map, adds
 * one marker per item that has coordinates, records marker-to-item ids in markerToId, draws the
 * search circle and frames the camera around it. Static helpers turn metre offsets into degree
 * offsets.
 */
package altetix.aecgenova;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMappa extends android.support.v4.app.Fragment implements
        OnMapReadyCallback {

    static final String TAG = "FragmentMappa";
    static final String USER_PREFS = "USER_PREFS";
    Context context;
    Context cc;
    Context cont;
    /**
     * Keys are the marker id strings from Marker.getId(), values the item ID as text;
     * onPostExecute fills it and the info-window listener reads it to know which item a tapped
     * marker stands for.
     */
    HashMap<Object, Object> markerToId;
    /**
     * Radius in metres used by meterToLatitude and meterToLongitude to turn metre offsets into
     * angles.
     */
    private static final double EARTHRADIUS = 6366198;
    private static int EARTH_RADIUS = 6371000;
    private SharedPreferences sharedPref;
    //MARKERS
    GoogleMap googleMap;
    /**
     * Position of the item being read in the download loop; it is reset to null for every item,
     * and null means that item gets no marker.
     */
    LatLng posizione = null;
    LatLng START;
    String user_name;
    String idComune;
    String idLocalita;
    /**
     * Starts as the intent extra, but the download loop overwrites it with each item's IDCN (or
     * "0"), so a later request for the nearby lists sends the value from the last item read.
     */
    String idcn;
    ImageView imageNews;
    TextView news_titolo;
    TextView news_descrizione;
    View view;
    //Layout
    LinearLayout calendario_eventi;
    LinearLayout calendario_offerte;
    LinearLayout eventi_aroundme;
    LinearLayout header_francising;
    LinearLayout ll;
    LinearLayout locali_aroundme;
    LinearLayout offerte_aroundme;
    LinearLayout trova_il_locale;
    RelativeLayout rl;
    DatabaseHelper dbh;
    //Comuni
    ArrayList<Citta> listaCitta;
    /**
     * Static application context set in onCreateView; zoomLevel reads screen metrics through it,
     * so zoomLevel needs a view to have been created first.
     */
    static Context ctn;
    ArrayList<NameValuePair> nameValuePairs;
    ArrayList<NameValuePair> nameValuePairsParameterForUrlLoc;
    TextView nome_citta;
    ArrayList<String> nomiLocalitaList;
    /**
     * Filter values from the intent extras, each sent only when non-null; idp holds the ID of the
     * item being read in the download loop.
     */
    String campo1s, campo2s, campo3s, campo4s, campo5s, idp;
    int num_annunci, num_localita;

    private String link;
    /**
     * Default shared preferences, where the stored position is kept as text.
     */
    SharedPreferences sharedPrefO;
    int check;
    /**
     * Written by the background task and read by onPostExecute on the UI thread; null means the
     * download gave nothing.
     */
    JSONObject json;
    JSONObject jsonLocalita;
    Intent intent;
    String url_info;

    //Authentication
    SharedPreferences appSharedPrefs;
    SharedPreferences.Editor prefsEditor;

    //Tipologia lista
    private int tipologia_lista;

    /**
     * Inflates the layout, starts loading the map and reads the stored position and the intent
     * filters. The switch at the end picks the URL and the JSON array name that piazzaIMarker uses
     * later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.map, container, false);

        FragmentManager fManager;
        // The map belongs to this fragment, so it comes and goes with it.
        fManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();

        // The map is hosted in a child SupportMapFragment placed in R.id.frag_mappa. getMapAsync
        // delivers the map to onMapReady later, not during this call, and the first download
        // starts there.
        SupportMapFragment mapFragment = new SupportMapFragment();
        fragmentTransaction.add(R.id.frag_mappa, mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(this);

        ctn = getActivity().getApplicationContext();

        markerToId = new HashMap<Object, Object>();

//SharedPreferences
        sharedPrefO = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The stored coordinates are strings with resource defaults when nothing was saved;
        // parseDouble throws on text that is not a number, which ends view creation.
        latMIA = Double.parseDouble(sharedPrefO.getString(getResources().getString(R.string.saved_location_latitude), getResources().getString(R.string.stored_location_latitude)));
        lonMIA = Double.parseDouble(sharedPrefO.getString(getResources().getString(R.string.saved_location_longitude), getResources().getString(R.string.stored_location_longitude)));
        Bundle extras = getActivity().getIntent().getExtras();

        // Without extras every filter stays null and is left out of the request, and
        // tipologia_lista keeps its default of 0.
        if (extras != null) {
            campo1s = extras.getString("campo1s");
            campo2s = extras.getString("campo2s");
            campo3s = extras.getString("campo3s");
            campo4s = extras.getString("campo4s");
            campo5s = extras.getString("campo5s");
            idComune = extras.getString("idComune");
            idLocalita = extras.getString("idLocalita");
            // getInt returns 0 when the key is absent.
            tipologia_lista = extras.getInt("tipologia_lista");
            idcn = extras.getString("idcn");
        }

        // Read from preferences and sent only for the non-LOCALI list types.
        ida = Utils.getPref("IDA", getActivity().getApplicationContext());
        Log.d("Fragment_mappa" , "idcn: "+ idcn);
        Log.d("Fragment_mappa" , "tipologia_lista: "+ tipologia_lista);
        // Only LOCALI uses the venue list URL and the "locali" array; every other value, unknown
        // ones included, uses the news URL and the "news" array. The name must match the array in
        // the response, otherwise getJSONArray throws, the exception is logged and nothing is
        // drawn.
        switch (tipologia_lista) {
            case Utils.LOCALI:
                urlDettaglio = getResources().getString(R.string.link_lista_locali);
                intestazione = "locali";
                break;
            case Utils.SCELTA_NEWS:
                urlDettaglio = getResources().getString(R.string.link_lista_news);
                intestazione = "news";
                break;
            case Utils.EVENTI_AROUND_ME:
                urlDettaglio = getResources().getString(R.string.link_lista_news);
                intestazione = "news";
                break;
            case Utils.OFFERTE_AROUND_ME:
                urlDettaglio = getResources().getString(R.string.link_lista_news);
                intestazione = "news";
                break;
            default:
                urlDettaglio = getResources().getString(R.string.link_lista_news);
                intestazione = "news";
                break;
        }
        Log.d("urlDettaglio", "url:" + urlDettaglio);

        return view;
    }

    /**
     * Runs once the child map fragment has its map, which may be after onCreateView has returned;
     * no marker is drawn before this point.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // Two-second zoom animation; the moveCamera after the download later replaces this
        // framing.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        // Needs a location permission granted at runtime, otherwise the map throws a
        // SecurityException.
        googleMap.setMyLocationEnabled(true);

        //Open the detail of the item behind the tapped marker
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // A marker id not found in markerToId gives null here, which the concatenation
                // turns into the text "null".
                Log.e("______________", "--> " + markerToId.get(marker.getId()));
                Intent nextScreen = new Intent(getActivity(),
                        Dettaglio.class);
                nextScreen.putExtra("idp", "" + markerToId.get(marker.getId()));
                // The detail screen is always opened as LOCALI, whatever list type the map shows.
                nextScreen.putExtra("tipologia_lista",Utils.LOCALI);

                startActivity(nextScreen);

            }

        });
        // The markers need the map, so the first download starts once it is here.
        piazzaIMarker(Utils.MAX_DISTANCE_RADIUS);
    }

    /**
     * Request position and circle centre; onCreateView, piazzaIMarker and onPostExecute all reload
     * them from preferences, and onPostExecute may move them to an item's coordinates.
     */
    double latMIA;
    double lonMIA;
    String ida;
    /**
     * URL and JSON array name chosen in onCreateView from tipologia_lista.
     */
    String urlDettaglio;
    String urlLocalita;
    String intestazione;

    // Downloads the list around the stored position and places its markers on the map
    public void piazzaIMarker(int raggio) {
        // Copied into a final local so the anonymous task can read it; the same value is the
        // request radius and, times 1000, the circle radius in metres.
        final int rr = raggio;
        // A load with 1500 moves latMIA/lonMIA to its last item, so the request is centred on the
        // stored position again.
        latMIA = Double.parseDouble(sharedPrefO.getString(getResources().getString(R.string.saved_location_latitude), getResources().getString(R.string.stored_location_latitude)));
        lonMIA = Double.parseDouble(sharedPrefO.getString(getResources().getString(R.string.saved_location_longitude), getResources().getString(R.string.stored_location_longitude)));

        // doInBackground runs off the UI thread and only builds the request and stores json; every
        // map change happens in onPostExecute on the UI thread. The two share the fields of the
        // fragment.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    nameValuePairs = new ArrayList<NameValuePair>();
                    // idts is sent on every request, taken from the stored preference.
                    nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getActivity().getApplicationContext())));

                    // Filter keys map as campo1s to c1s, campo2s to c1n, campo3s to c2n, campo4s
                    // to t1 and campo5s to t2, each added only when the extra was present.
                    if (campo1s != null) {
                        nameValuePairs.add(new BasicNameValuePair("c1s",
                                campo1s));
                    }
                    if (campo2s != null) {
                        nameValuePairs.add(new BasicNameValuePair("c1n",
                                campo2s));
                    }
                    if (campo3s != null) {
                        nameValuePairs.add(new BasicNameValuePair("c2n",
                                campo3s));
                    }
                    if (campo4s != null) {
                        nameValuePairs.add(new BasicNameValuePair("t1",
                                campo4s));
                    }
                    if (campo5s != null) {
                        nameValuePairs.add(new BasicNameValuePair("t2",
                                campo5s));
                    }
                    // With UTILIZZO_DISTRETTI equal to "1" (any case) the locality and
                    // municipality go as t5 and t6, otherwise as t3 and t4.
                    if (Utils.getPref("UTILIZZO_DISTRETTI", getActivity()
                            .getApplicationContext()).equalsIgnoreCase("1")) {
                        // idLocalita gia settato nel onCreate;
                        nameValuePairs.add(new BasicNameValuePair("t5",
                                idLocalita));
                        nameValuePairs.add(new BasicNameValuePair("t6",
                                idComune));
                    } else {
                        // idLocalita gia settato nel onCreate;
                        nameValuePairs.add(new BasicNameValuePair("t3",
                                idLocalita));
                        nameValuePairs.add(new BasicNameValuePair("t4",
                                idComune));
                    }
                    // Both coordinates go as the decimal text of the doubles.
                    nameValuePairs.add(new BasicNameValuePair("lat", ""
                            + latMIA));
                    nameValuePairs.add(new BasicNameValuePair("long", ""
                            + lonMIA));
                    nameValuePairs.add(new BasicNameValuePair("raggio", ""
                            + rr));
                    // LOCALI requests carry no ida.
                    if (tipologia_lista != Utils.LOCALI) {
                        nameValuePairs.add(new BasicNameValuePair("ida", ida));
                    }
                    // The nearby lists ask for one category (idcn); the map asks for the same.
                    if (tipologia_lista == Utils.EVENTI_AROUND_ME || tipologia_lista == Utils.OFFERTE_AROUND_ME) {
                        nameValuePairs.add(new BasicNameValuePair("idcn", idcn));
                    }

                    Log.d("____ urlDettaglio ________", "urlMarkers: "
                            + urlDettaglio);
                    Log.d("____ nameValuePairs ________", "" + nameValuePairs);

                    // If any step above throws, the empty catch leaves json as it was before this
                    // call.
                    json = JSONfunctions.getJSONfromURL(urlDettaglio, nameValuePairs);

                } catch (Exception e) {
                }
                return null;
            }

            // Runs on the UI thread after doInBackground; it replaces all map content with the new
            // result.
            protected void onPostExecute(Void result) {
                // The fragment may have left its activity while the download ran.
                if (getActivity() == null) return;
                // Without a response the previous markers stay and only an error toast is shown.
                if (json == null) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.errore_connessione),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Clearing the map removes earlier markers and circles. markerToId keeps its
                        // old entries.
                        googleMap.clear();

                        // Resets the circle centre to the stored position before the items are
                        // read.
                        latMIA = Double.parseDouble(sharedPrefO
                                .getString(
                                        getResources().getString(R.string.saved_location_latitude),
                                        getResources().getString(R.string.stored_location_latitude)));
                        lonMIA = Double.parseDouble(sharedPrefO
                                .getString(
                                        getResources().getString(R.string.saved_location_longitude),
                                        getResources().getString(R.string.stored_location_longitude)));
                        //Creo un top livello per news
                        JSONArray elementi = json.getJSONArray(intestazione);
                        // Item count in the response; it bounds the loop below.
                        num_annunci = elementi.length();
                        // Title, description and coordinates are declared outside the loop and
                        // cleared for each item, so an item that lacks a field, or has it as JSON
                        // null (read back as the text "null"), never shows the previous item's.
                        String titolo = null;
                        String descrizione = null;

                        String stringa_latitudine = null;
                        String stringa_longitudine = null;
                        Log.d("num_annunci", "____ num_annunci:" + num_annunci);
                        for (int i = 0; i < num_annunci; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject e = elementi.getJSONObject(i);
                            titolo = null;
                            descrizione = null;
                            stringa_latitudine = null;
                            stringa_longitudine = null;
                            posizione = null;
                            idp = null;

                            try {
                                // A missing optional key reads as "null", like a JSON null, so it
                                // does not skip the fields after it.
                                if (!e.optString("PATH_IMAGE", "null").equals("null")) {
                                }
                                // optString falls back to "null", so a missing key and a stored
                                // text "null" are both treated as absent; getString then reads the
                                // real value.
                                if (!e.optString("TITOLO", "null").equals("null")) {
                                    titolo = e.getString("TITOLO");
                                }
                                if (!e.optString("DESCRIZIONE", "null").equals("null")) {
                                    descrizione = e.getString("DESCRIZIONE");
                                }
                                if (!e.optString("COORD_LONG", "null").equals("null")) {
                                    stringa_longitudine = e.getString("COORD_LONG");
                                }
                                if (!e.optString("COORD_LAT", "null").equals("null")) {
                                    stringa_latitudine = e.getString("COORD_LAT");
                                }
                                // ID is required: if it is missing or not a number the
                                // JSONException jumps to the catch before posizione is set, so
                                // that item gets no marker even with valid coordinates.
                                idp = Integer.toString(e.getInt("ID"));
                                try {
                                    // A missing or non-numeric IDCN becomes "0".
                                    idcn = Integer.toString(e.getInt("IDCN"));
                                } catch (JSONException e2) {
                                    idcn = "0";
                                }

                                if (stringa_longitudine != null && stringa_latitudine != null) {
                                    // Parsed as floats, about seven significant digits. Text that
                                    // is not a number throws NumberFormatException, which this
                                    // inner catch does not handle, so the outer catch stops the
                                    // loop and no circle or camera move follows.
                                    float latitudine = Float.parseFloat(stringa_latitudine);
                                    float longitudine = Float.parseFloat(stringa_longitudine);
                                    posizione = new LatLng(latitudine, longitudine);
                                }
                            } catch (JSONException ec) {
                                Log.e("JSONException", "JSONException:" + ec.toString());
                            }
                            // An item without a position of its own gets no marker.
                            if (posizione == null) {
                                continue;
                            }
                            Marker aMarker;
                            Log.d("Fragment_mappa" , "Marker idcn: "+ idcn);
                            // The icon follows the list type; for SCELTA_NEWS an item whose IDCN
                            // equals IDCN_EVENTI gets the event marker and any other gets the
                            // offer marker.
                            switch(tipologia_lista) {
                                //LOCALI
                                case Utils.LOCALI:
                                    aMarker = googleMap.addMarker(new MarkerOptions().position(posizione).title(titolo).snippet(descrizione).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                                    break;
                                case Utils.SCELTA_NEWS:
                                    if(idcn.compareTo(Utils.IDCN_EVENTI)!=0) {
                                        aMarker = googleMap.addMarker(new MarkerOptions().position(posizione).title(titolo).snippet(descrizione).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_offerta)));
                                    } else {
                                        aMarker = googleMap.addMarker(new MarkerOptions().position(posizione).title(titolo).snippet(descrizione).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_evento)));
                                    }
                                    break;
                                case Utils.OFFERTE_AROUND_ME:
                                    aMarker = googleMap.addMarker(new MarkerOptions().position(posizione).title(titolo).snippet(descrizione).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_offerta)));
                                    break;
                                case Utils.EVENTI_AROUND_ME:
                                    aMarker = googleMap.addMarker(new MarkerOptions().position(posizione).title(titolo).snippet(descrizione).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_evento)));
                                    break;
                                default:
                                    aMarker = googleMap.addMarker(new MarkerOptions().position(posizione).title(titolo).snippet(descrizione).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                            }

                            Log.e("ADD PIN", "SSSMarker ID: "+idp);
                            Log.e("ADD PIN", "SSSMarker IDP: " + aMarker.getId());
                            // Links the new marker to the item ID for the info-window listener.
                            markerToId.put(aMarker.getId(), idp);
                            Log.e("TESTING", "-->size:"
                                    + markerToId.size() + "Marker ID: "
                                    + markerToId.get(aMarker.getId()) + "\n\n");
                        }
                        // The first load and the fifth button pass 1500. In that case the circle
                        // centre moves from the stored position to the coordinates of the last
                        // item, when it has both.
                        if (rr == Utils.MAX_DISTANCE_RADIUS && stringa_latitudine != null && stringa_longitudine != null) {
                            latMIA = Double.parseDouble(stringa_latitudine);
                            lonMIA = Double.parseDouble(stringa_longitudine);
                        }
                        // The radius is rr kilometres in metres, e.g. rr 5 gives 5000 m; both
                        // colours are ARGB hex with partial alpha, so stroke and fill are
                        // translucent.
                        Circle circle = googleMap.addCircle(new CircleOptions().center(new LatLng(latMIA, lonMIA)).radius(rr * 1000).strokeColor(Color.parseColor("#4D5393E0")).fillColor(Color.parseColor("#73B3C5E8")));

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        // frame a fixed 16 km offset around the circle centre
                        final LatLng       center = circle.getCenter();
                        // Corners 16 km north-east and south-west of the centre, whatever rr is.
                        // At latitude 44 the north offset is 16000 / 6366198 rad, about 0.144
                        // degrees, and the east offset is 16000 / (6366198 * cos 44), about 0.200
                        // degrees.
                        final LatLng northEast = move(center, +(16000.0), +(16000.0));
                        final LatLng southWest = move(center, -(16000.0), -(16000.0));

                        builder.include(southWest);
                        builder.include(northEast);

                        LatLngBounds bounds = builder.build();

                        // Fits the 32 km square to the map view with a 1-pixel padding, without
                        // animation.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 1));
                    } catch (Exception e) {
                        Log.e("Exception", "Exception:" + e.toString());
                    }
                }
                Log.e("______________", "***> size: " + markerToId.size());
            }
        }.execute();
    }

    /**
     * Starts from the metres per pixel of a 256-pixel world and halves it, raising the zoom, until
     * the screen width covers at most 2000 m. For a 1080-pixel screen it needs 17 halvings (156543
     * / 131072, about 1.19 m per pixel, times 1080 is about 1290 m), so it returns 18.
     */
    public static int zoomLevel(double radius) {

        DisplayMetrics displaymetrics = ctn.getResources().getDisplayMetrics();
        int measuredWidth = displaymetrics.widthPixels;

        double desiredZoom = 2000; // target screen width in meters
        int zoom = 1;

        double earth_circumference = 4.0075004E07;
        double mPerPixel = earth_circumference / 256;

        while (mPerPixel * measuredWidth > desiredZoom) {
            mPerPixel /= 2;
            zoom++;
        }

        Log.i("ZOOM_DEBUG", "zoom level = " + zoom);
        return zoom;
    }


    /**
     * Flat offset: north metres become a latitude change and east metres a longitude change
     * measured at the starting latitude, which holds well only for short distances.
     */
    private static LatLng move(LatLng startLL, double toNorth, double toEast) {
        double lonDiff = meterToLongitude(toEast, startLL.latitude);
        double latDiff = meterToLatitude(toNorth);
        return new LatLng(startLL.latitude + latDiff, startLL.longitude
                + lonDiff);
    }

    private static double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        // The circle of latitude shrinks with cos(latitude), so the same metres give more degrees
        // further from the equator; near ±90 the radius nears zero and the offset grows without
        // bound.
        double radius = Math.cos(latArc) * EARTHRADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    private static double meterToLatitude(double meterToNorth) {
        // One degree of latitude covers the same distance everywhere on this sphere, about 111 km
        // with this radius.
        double rad = meterToNorth / EARTHRADIUS;
        return Math.toDegrees(rad);
    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
