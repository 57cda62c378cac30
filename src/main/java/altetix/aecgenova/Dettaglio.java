/*
 * Shows the detail screen for a venue or for a news, event or offer item, loaded from a server as
 * JSON. onCreate reads the intent extras, picks the endpoint and POST parameters by list type,
 * wires the buttons, then starts a background fetch whose onPostExecute fills the views from the
 * first element of the loc array and rebinds several buttons. Click listeners read fields such as
 * ida, indirizzo, latd, longd, ag_mail and the uri_ values, which that callback sets, so a tap
 * acts on whatever the response has filled in by then. For venues a second fetch fills the weekly
 * closing grid, which prepareOrarioChiusuraSettimanale must bind first. Favourites are toggled in
 * a local database and reported to a rating endpoint.
 */
package altetix.aecgenova;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dettaglio extends AppCompatActivity{

	/**
	 * Filled from ID_GENERICO in a non-venue response; the button_scheda handler passes it as idp
	 * to open the linked venue in a new Dettaglio.
	 */
	String idlocale;
	
	String path_logo;
	TextView t2, n1, n2, l1, l2, label_indirizzo;
	ImageView imageView;
	ImageView[] imageViews;
	ImageView imagePreviewGallery;
	LinearLayout layout;
	Button btn_num_foto;

	/**
	 * ida starts as the id_agenzia resource and is overwritten by the response's ID for venues or
	 * ID_NEWS for other items; favourites, the gallery and the contact form all use its value at
	 * tap time. ragione_sociale takes the TITOLO value.
	 */
	String descrizione, urlDettaglio, ide, ragione_sociale,
			ida;
	/**
	 * Extra that selects both the endpoint and the parsing branch; compared against the Utils
	 * list-type constants.
	 */
	int tipologia_lista;

	String uri_facebook, uri_sito, uri_youtube, uri_twitter;

	TextView titolo, el1, el2, e2, tst, button_navigatore, button_eventi_offerte, button_mappa;

	int numero_di_elementi;

	int lunghezza_json;

	LazyAdapter adapter;
	
	/**
	 * Coordinates kept as the raw LATD and LONGD strings and pasted into the map URLs unchanged;
	 * they stay null until the detail response sets them.
	 */
	String latd,longd;
	double latitud,longitud;
	
	TableLayout tableChiusura;

	Context cont;
	/**
	 * Set to 1 after a tap adds a favourite and to 0 after one removes it; sent as the rate
	 * parameter of the rating request.
	 */
	int rate;

	String riferimento;
	
	/**
	 * Shown at the start of onCreate and dismissed when the detail load ends or fails, or when the
	 * activity is destroyed.
	 */
	ProgressDialog progressDialog;
    
	TextView nome_citta;
	RelativeLayout header_francising;
	
	/**
	 * Seven slots per array, filled by prepareOrarioChiusuraSettimanale and indexed by position in
	 * the chiusuraSettimana array of the closing-days response.
	 */
	ImageView[] chiusuraPranzo;
	ImageView[] chiusuraCena;
	TextView[] giorniSettimana;
	
	/**
	 * Local favourites store, opened in onCreate and closed in onDestroy.
	 */
	DatabaseHelper dbh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dettaglio_prodotto);
        // The indeterminate dialog covers the screen until the detail request completes.
        progressDialog = ProgressDialog.show(Dettaglio.this, "", getString(R.string.caricamento), true);
		// These start empty rather than null, so the contact form and the geo query receive an
		// empty string when the response has no MAIL or address.
		ag_mail = "";
		ag_telefono = "";
		indirizzo = "";
		cont = this;
		dbh = new DatabaseHelper(getApplicationContext());
        // Without extras, idp and idcn stay null and tipologia_lista stays 0; the null ids are
        // then sent as the text null because of the string concatenation below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idp = extras.getString("idp");
            tipologia_lista = extras.getInt("tipologia_lista");	
            idcn = extras.getString("idcn");
        }
        ida = getResources().getString(R.string.id_agenzia);
        ide = getResources().getString(R.string.id_etichetta);
                
        // Base parameters shared by every list type: the agency id under ida and the stored IDA
        // preference under idas. The switch appends the type-specific ones.
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("ida", ida + ""));
        nameValuePairs.add(new BasicNameValuePair("idas", Utils.getPref("IDA",getApplicationContext())));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.dettaglio_locale));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar's up arrow behaves like the back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The three news-like types share one endpoint, send the item id as idn and add idas a
		// second time with the same value. Venues send the saved position and the item id as a
		// second ida pair after the agency one. urlEtichette mirrors urlDettaglio in both
		// branches.
		switch(tipologia_lista){
			case Utils.SCELTA_NEWS:
			case Utils.EVENTI_AROUND_ME:
			case Utils.OFFERTE_AROUND_ME:
				Log.d("DETTAGLIO NEWS", "DETTAGLIO NEWS");
				urlDettaglio = getResources().getString(R.string.link_dettaglio_news);
				urlEtichette = getResources().getString(R.string.link_dettaglio_news);
				nameValuePairs.add(new BasicNameValuePair("idn", idp + ""));
				nameValuePairs.add(new BasicNameValuePair("idcn", idcn + ""));
				nameValuePairs.add(new BasicNameValuePair("idts",Utils.getPref("IDTS",getApplicationContext())));
				nameValuePairs.add(new BasicNameValuePair("idas", Utils.getPref("IDA",getApplicationContext())));
		     	Log.d("URL", urlEtichette);
				Log.d("nameValuePairs", "nameValuePairs: "+ nameValuePairs.toString());
				intestazione = "loc";
				// News-like items have no weekly closing schedule, so the caption is removed and
				// the table hidden; INVISIBLE still keeps the table's space in the layout.
				findViewById(R.id.textGiorniChiusura).setVisibility(View.GONE);
				tableChiusura = (TableLayout) findViewById(R.id.tableCalendarioChiusura);
				tableChiusura.setVisibility(View.INVISIBLE);
				
				nome_citta = (TextView) findViewById(R.id.nome_citta);
				header_francising = (RelativeLayout) findViewById(R.id.header_francising);
				break;
			case Utils.LOCALI:
				Log.d("DETTAGLIO LOCALE", "DETTAGLIO LOCALE");

				// Get latt and long of the user
				SharedPreferences sharedPrefO = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// When no location was saved, the stored_location_ resource strings supply the
				// fallback coordinates.
				nameValuePairs.add(new BasicNameValuePair("lat", sharedPrefO.getString(getResources().getString(R.string.saved_location_latitude),getResources().getString(R.string.stored_location_latitude))+""));
				nameValuePairs.add(new BasicNameValuePair("long", sharedPrefO.getString(getResources().getString(R.string.saved_location_longitude),getResources().getString(R.string.stored_location_longitude))+""));
				urlDettaglio = getResources().getString(R.string.link_singolo_locale);
				urlEtichette = getResources().getString(R.string.link_singolo_locale);
			 	nameValuePairs.add(new BasicNameValuePair("ida", idp + ""));
			 	nameValuePairs.add(new BasicNameValuePair("idts",Utils.getPref("IDTS",getApplicationContext())));
			 	nameValuePairs.add(new BasicNameValuePair("idas", Utils.getPref("IDA",getApplicationContext())));
			 	intestazione = "loc";
			 	
			 	// Must run before fillOrarioChiusuraSettimanale at the end of onCreate, which
			 	// writes into the arrays bound here.
			 	prepareOrarioChiusuraSettimanale();
			 	
			 	// Both branches bind these two views because aggiornaCitta, called below,
			 	// dereferences them.
			 	nome_citta = (TextView) findViewById(R.id.nome_citta);
				header_francising = (RelativeLayout) findViewById(R.id.header_francising);
				
				button_eventi_offerte = (TextView) findViewById(R.id.button_eventi_offerte);
				button_eventi_offerte.setVisibility(View.VISIBLE);
				// Opens the news list filtered to this venue, passing idp in string form as the
				// idLocale extra.
				button_eventi_offerte.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						try {						
							Intent intent = new Intent(getApplicationContext(), ListaLocaliENews.class);
							intent.putExtra("tipologia_lista", Utils.SCELTA_NEWS);
							intent.putExtra("idLocale", ""+ idp);
							startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
						}
					}
				});
				
				button_navigatore = (TextView) findViewById(R.id.button_navigatore);
				button_navigatore.setVisibility(View.VISIBLE);
				button_navigatore.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						try {
							SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							// Destination comes from the response's LATD and LONGD, origin from
							// the saved location with the same resource fallback as the request
							// parameters; for example latd 44.4, longd 8.9 and a saved 44.5, 9.0
							// give daddr=44.4,8.9&saddr=44.5,9.0.
							String uri = "http://maps.google.com/?daddr="+latd+","+longd+"&saddr=" + sP.getString(getResources().getString(R.string.saved_location_latitude),getResources().getString(R.string.stored_location_latitude))+","+sP.getString(getResources().getString(R.string.saved_location_longitude),getResources().getString(R.string.stored_location_longitude));
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
						} catch (Exception e) {
							Toast.makeText(Dettaglio.this, getString(R.string.no_mappa), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				button_mappa = (TextView) findViewById(R.id.button_mappa);
				button_mappa.setVisibility(View.VISIBLE);
				button_mappa.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						try {
							// The same coordinates as a point query at zoom level 15.
							String uri = "http://maps.google.com/maps?q="+latd+","+longd+"&z=15";
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
						} catch (Exception e) {
							Toast.makeText(Dettaglio.this, getString(R.string.no_mappa), Toast.LENGTH_SHORT).show();
						}
					}
				});

				break;
		}
		
	
		Log.d("TEstt", "urlDettaglio:" + urlDettaglio);
		Log.d("TEstt", urlDettaglio + "&idn=" + idp );
		// Only ActivityNotFoundException is caught around this block; any other exception thrown
		// while wiring views propagates out of onCreate.
		try {
		
		e2 = (TextView) findViewById(R.id.e2);
		el1 = (TextView) findViewById(R.id.el1);
		el2 = (TextView) findViewById(R.id.el2);
		tst = (TextView) findViewById(R.id.testo_descrizione);

		titolo = (TextView) findViewById(R.id.titolo);
			// Applies the city name and colour preferences to the header bound in the switch.
			aggiornaCitta();	

		imagePreviewGallery = (ImageView) findViewById(R.id.imagePreviewGallery);

		layout = (LinearLayout) findViewById(R.id.dotPanel);
		Log.d("TEST", "1 1JSONfunctions url:" + urlDettaglio);
		
		
		Button btn_internet = (Button) findViewById(R.id.button_internet);	
    	Button btn_facebook = (Button) findViewById(R.id.button_facebook);
    	Button btn_preferiti = (Button) findViewById(R.id.button_preferiti);   	
    	// News items hide the web, Facebook and favourite buttons, and the zero-size layout params
    	// also free their space, which INVISIBLE alone keeps. Event and offer items keep these
    	// buttons.
    	if(tipologia_lista==Utils.SCELTA_NEWS){
    		btn_internet.setVisibility(View.INVISIBLE);
    		btn_internet.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    		btn_facebook.setVisibility(View.INVISIBLE);  
    		btn_facebook.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    		btn_preferiti.setVisibility(View.INVISIBLE);  
    		btn_preferiti.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    		// The venue-card button appears only for news; idlocale is read at tap time, so it
    		// carries the ID_GENERICO value once the response has arrived.
    		Button btGeo = (Button) findViewById(R.id.button_scheda);
    		btGeo.setVisibility(View.VISIBLE);
    			btGeo.setOnClickListener(new  OnClickListener() {				
    				@Override
    				public void onClick(View v) {
    					try {
    						Intent intent = new Intent(Dettaglio.this, Dettaglio.class);
    						intent.putExtra("idp", idlocale);
    						intent.putExtra("tipologia_lista", Utils.LOCALI);
    						startActivity(intent);
    					} catch (ActivityNotFoundException anfe) {
    						Toast.makeText(Dettaglio.this, getString(R.string.no_mappa), Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
    	}else{
    		// Every other list type hides the venue-card button.
    		Button btGeo = (Button) findViewById(R.id.button_scheda);
    		btGeo.setVisibility(View.INVISIBLE);
    	}

    	Button btCall = (Button) findViewById(R.id.button_call);
    	if (uri_sito != null && !uri_sito.equals("null"))
		    	
		btn_internet.setOnClickListener(new OnClickListener() {			
            @Override
            public void onClick(View v) {            		

            if(!uri_sito.startsWith("http://") && !uri_sito.startsWith("https://"))
            	uri_sito = "http://"+uri_sito;
        	
        	 Uri uri = Uri.parse(uri_sito);
             try 
             {
                 Intent myIntent = new Intent(getApplicationContext(), MyWebView.class);
                 myIntent.putExtra("url", uri);
                 myIntent.putExtra("title","");
                 myIntent.putExtra("private_area",false);
                 startActivity(myIntent);
             } 
             catch (Exception e) 
             {
             	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT);
         		toast.show();
             }
            	
            }
          });
    	
    	
    // Toggles the favourite in the local database, then reports the new state to the server. After
    // an add the icon shows remove, and after a remove it shows add, so the icon always names the
    // next action.
    btn_preferiti.setOnClickListener(new OnClickListener() {			
            @Override
            public void onClick(View v) {
            	
            	// Aggiunta
            	if(dbh.isPreferito(ida)==false){
            		Log.d("INSIDE PRFERITI EVENT (inserisci): ida", ida);
            		// inserisciPreferiti takes the id as an int, so ida must hold a numeric string
            		// here or parseInt throws NumberFormatException; removal passes it as a
            		// string.
            		dbh.inserisciPreferiti(dbh.getDb(), Integer.parseInt(ida));
            		rate = 1;
                	btn_preferiti.setBackgroundResource(R.drawable.ic_fav_remove);
        			Toast toast = android.widget.Toast
        					.makeText(getApplicationContext(),
        							getString(R.string.locale_inserito_preferiti), android.widget.Toast.LENGTH_SHORT);
        			toast.show();
                }
            	// Rimozione
                else{
                	Log.d("INSIDE PRFERITI EVENT (rimuovi): ida", ida);
                	dbh.rimuoviPreferiti(dbh.getDb(), ida);
                	rate = 0;
                	btn_preferiti.setBackgroundResource(R.drawable.ic_fav_add);
        			Toast toast = android.widget.Toast
        					.makeText(getApplicationContext(),
        							getString(R.string.locale_rimosso_preferiti), android.widget.Toast.LENGTH_SHORT);
        			toast.show();
                }
            	
                // The device's ANDROID_ID identifies it in the uid query parameter.
                final String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
                urli = getResources().getString(R.string.link_rating);

        		// Every value travels in the query string; for example ida 12 and rate 1 append
        		// &uid= plus the device id, then &ida=12&tipo_so=1&rate=1, then &idts= and the
        		// stored IDTS preference.
        		urli = urli+"&uid="+android_id+"&ida="+ida+"&tipo_so=1&rate="+rate;
        		urli = urli+"&idts="+Utils.getPref("IDTS",getApplicationContext());
        		Log.d("HttpResponse", "urli: "+urli);
        		// Network I/O may not run on the main thread, so the POST goes through an
        		// AsyncTask.
        		new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... voids) {
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(urli);
							try {
								// This local shadows the field of the same name; an empty form
								// body is sent because all the data is already in urli.
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								httppost.setEntity(new UrlEncodedFormEntity(
										nameValuePairs));
								// Execute HTTP Post Request
								HttpResponse response = httpclient.execute(httppost);
								Log.d("HttpResponse", "response: "+response.toString());
							} catch (ClientProtocolException e) {
							} catch (IOException e) {
							}
							// Each tap makes its own client, so its connection is released here.
							httpclient.getConnectionManager().shutdown();
						} catch (Exception e) {
						}
						// Protocol and I/O errors are swallowed and the response is only logged,
						// so the local toggle stands whatever the server answers.
						return null;
					}

					protected void onPostExecute(Void voids) {
					}

				}.execute();

            }
          });
    	
		Button btn_send = (Button) findViewById(R.id.button_sendMail);       
      	// Initial contact handler, sent while ag_mail is still empty; a MAIL value in the response
      	// rebinds the button and switches it to the enabled icon.
      	btn_send.setOnClickListener(new OnClickListener() {			
              @Override
              public void onClick(View v)
              {
            	Intent intent = new Intent(getApplicationContext(), FormContattiLocale.class);
  				intent.putExtra("mail_locale", ag_mail);
  				intent.putExtra("nome_locale", ragione_sociale);
  				intent.putExtra("id_locale", ida);
  			    startActivity(intent);
              }
       });
		
		

		Log.d("URL_PARAMETERS", nameValuePairs.toString());

		// load events from JSON
		new AsyncTask<Void, Void, Void>() {
			// POSTs the parameters built above to urlDettaglio; the result lands in the json field
			// that onPostExecute reads.
			protected Void doInBackground(Void... voids) {

				try {
					Log.d("TEST", "2 JSONfunctions url:" + urlDettaglio);
					json = JSONfunctions.getJSONfromURL(urlDettaglio,
							nameValuePairs);
					Log.e("URL_DETTAGLIO", urlDettaglio);
					Log.d("JSON", json.toString());
					Log.e("TEST", " idcn:" + idcn);
					Log.e("TEST", " idp:" + idp);
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				return null;
			}

			protected void onPostExecute(Void voids) {
				// A null result means the request failed, so the user gets a toast and the
				// activity closes without showing partial data.
				if (json == null) {
					progressDialog.dismiss();
					Toast toast = android.widget.Toast.makeText(
							getApplicationContext(),
							getString(R.string.errore_connessione),
							android.widget.Toast.LENGTH_SHORT);
					toast.show();												
					finish();

				} else {

					try {
						// First pass: collect every element's PATH_IMAGE into pics2 with its
						// spaces encoded, so a path foto 1.jpg becomes foto%201.jpg.
						JSONArray loc = json.getJSONArray("loc");
						lunghezza_json = loc.length();
						

						for (int i = 0; i < lunghezza_json; i++) {
							JSONObject e = loc.getJSONObject(i);							
							try {
								// org.json returns a JSON null as the text null, which is why each
								// field is compared against that string. A missing key throws
								// JSONException, and these inner catches swallow it, so one absent
								// field does not stop the rest of the parse.
								if (e.getString("PATH_IMAGE") != null
										&& e.getString("PATH_IMAGE").length() != 0
										&& !e.getString("PATH_IMAGE").equals(
												"null")) {									
									Log.d("IMAGE", pics2.size() + " - IMAGE -> " + e.getString("PATH_IMAGE"));
									pics2.add(e.getString("PATH_IMAGE").replace(" ", "%20"));
								}
							} catch (JSONException e2) {							}
						}

						// Second pass: read only the first element. With an empty loc array,
						// getJSONObject(0) throws and the outer catch shows the parsing-error
						// toast.
						for (int i = 0; i < 1; i++) {

							JSONObject e = loc.getJSONObject(i);							
							try {
								if (e.getString("TITOLO") != null
										&& !e.getString("TITOLO").equals("null")) {
									titolo.setText(Html.fromHtml(e
											.getString("TITOLO")));
								}
								// Kept even when the value is the text null; the contact form
								// sends it as nome_locale.
								ragione_sociale = e.getString("TITOLO");

							} catch (JSONException e2) {
							}
							try {
								// Venues show the description as plain text and news renders it as
								// HTML; event and offer items get neither. LinkMovementMethod
								// makes links inside the text tappable.
								if (e.getString("DESCRIZIONE") != null
									&& !e.getString("DESCRIZIONE").equals("null") && tipologia_lista == Utils.LOCALI) {
								tst.setText(e.getString("DESCRIZIONE"));
								}
								if (tipologia_lista == Utils.SCELTA_NEWS) {
									tst.setText(Html.fromHtml(e.getString("DESCRIZIONE")));
								}
								tst.setMovementMethod(LinkMovementMethod.getInstance());
							} catch (Exception e2) {	
								
							}
							
							label_indirizzo = (TextView) findViewById(R.id.indirizzo);

							t2 =  (TextView) findViewById(R.id.t2);
							n1 =  (TextView) findViewById(R.id.n1);
							n2 =  (TextView) findViewById(R.id.n2);
							l1 =  (TextView) findViewById(R.id.l1);
							l2 =  (TextView) findViewById(R.id.l2);
							
							ImageView distanza = (ImageView) findViewById(R.id.distanza);
							ImageView rating = (ImageView) findViewById(R.id.rating);
							distanza.setVisibility(View.INVISIBLE);
							rating.setVisibility(View.INVISIBLE);
							
							ImageView icon_cucina_sx = (ImageView) findViewById(R.id.label_cucina_sx);
							ImageView icon_categoria_sx = (ImageView) findViewById(R.id.label_categorie_sx);
							
							TextView label_cucina_dx = (TextView) findViewById(R.id.label_cucina_dx);
							TextView label_categoria_dx = (TextView) findViewById(R.id.label_categorie_dx);
							btn_num_foto = (Button) findViewById(R.id.imageButtonGallery);
							
							
							try {
								// Sharing is wired only when LINK_INDICIZZAZIONE and TESTO_SHARE
								// are both present; the shared text is the link alone.
								if(e.getString("LINK_INDICIZZAZIONE")!=null && !e.getString("LINK_INDICIZZAZIONE").equals("null") && e.getString("TESTO_SHARE")!=null && !e.getString("TESTO_SHARE").equals("null")){
									final String link_indicizzazione = e.getString("LINK_INDICIZZAZIONE");

									String testo_share = e.getString("TESTO_SHARE");
									Button buttonShare = (Button) findViewById(R.id.imageShare);
									
									buttonShare.setOnClickListener(new OnClickListener() {				
										@Override
										public void onClick(View v) {
											try {
												String pkg = getStringResourceByName("link_google_play")+getApplicationContext().getPackageName();
												Intent shareIntent = new Intent(Intent.ACTION_SEND);
										  		shareIntent.setType("text/plain");
										  		Log.d("LINK_INDICIZZAZIONE", link_indicizzazione);
										  		shareIntent.putExtra(Intent.EXTRA_TEXT, link_indicizzazione);
											    
										    	// createChooser makes the user pick the receiving
										    	// app on each share.
										    	startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
											} catch (ActivityNotFoundException anfe) {
												
											}
										}
									});	
								}
							}catch(JSONException e2){		
							}
							
							// se il dettaglio che mi arriva e' di un locale
							if (tipologia_lista == Utils.LOCALI) {
								
								// Venue branch. The distance icon doubles as a map shortcut that
								// queries indirizzo at tap time, so it uses the INDIRIZZO value
								// set a few steps below.
								distanza.setVisibility(View.VISIBLE);
								distanza.setClickable(true);
								distanza.setOnClickListener(new OnClickListener() {				
									@Override
									public void onClick(View v) {
										try {
										String uri = "geo:0,0?q="+indirizzo;
										startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
										} catch (ActivityNotFoundException anfe) {
											Toast.makeText(Dettaglio.this, getString(R.string.no_mappa), Toast.LENGTH_SHORT).show();
										}
									}
								});
								rating.setVisibility(View.VISIBLE);
								try {
									if(e.getString("ID")!=null && !e.getString("ID").equals("null")){
										// Replaces the agency id with the venue's own ID for
										// favourites, the gallery and the contact form.
										ida = e.getString("ID");
									}
								} catch (JSONException e2) {
								}
								

								
								try {
									if (e.getString("TELEFONO") != null
											&& !e.getString("TELEFONO").equals(
													"null")) {
										// Kept for the tap handler; each tap first reports the
										// call to the server through contaChiamate, then opens the
										// dialler with a tel: URI.
										ag_telefono = e.getString("TELEFONO");
										btCall.setBackgroundResource(R.drawable.ic_call_enabled);
										btCall.setOnClickListener(new OnClickListener() {
									   		  public void onClick(View v) 
									   		  		
										   		  {
									   			  contaChiamate();
									   			  	try{
									   			  		startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ag_telefono)), 1);
									   			  	}
									   			  	catch(ActivityNotFoundException ex)
					    							{
					    								Log.e("ERROR CALL", ""+ex.toString());
					    								
					    								// When no dialler exists, an alert quotes the number
					    								// that could not be called.
					    								android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(Dettaglio.this);
														builder1.setTitle(getString(R.string.attenzione));
														builder1.setMessage(getString(R.string.impossibile_chiamare)+ag_telefono);
														builder1.setCancelable(true);
														builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
														{
															public void onClick(DialogInterface dialog,int id) 
														    	{
														     dialog.cancel();
														    	}
														});
														AlertDialog alert11 = builder1.create();
														alert11.show();
					    							}
									   		  }

									   		  private void startActivity(Intent intent, int i) {}
									   		  
									   		});
									}
									
								} catch (JSONException e2) {
								}
								
								try {
									if (e.getString("MAIL") != null
											&& !e.getString("MAIL").equals("null")) {
										ag_mail = e.getString("MAIL");
										// Same contact form as the initial handler, now with the
										// venue's mail and the enabled icon.
										btn_send.setBackgroundResource(R.drawable.ic_email_enabled);										
										btn_send.setOnClickListener(new OnClickListener() {			
								              @Override
								              public void onClick(View v)
								              {	
												  Intent intent = new Intent(getApplicationContext(), FormContattiLocale.class);
				    							  intent.putExtra("mail_locale", ag_mail);
				    							  intent.putExtra("nome_locale", ragione_sociale);
				    							  intent.putExtra("id_locale", ida);
				    							  startActivity(intent);    							  
								              }
								       });
									}
								}catch (JSONException e2) {
								}
								
								//LABEL INDIRIZZO
								try {
									// An address equal to the text null only hides the label and
									// keeps its space, while a missing key removes the label from
									// the layout.
									if (e.getString("INDIRIZZO") != null && !e.getString("INDIRIZZO").equals("null")) {
										label_indirizzo.setText(Html.fromHtml(e.getString("INDIRIZZO")));
										indirizzo = e.getString("INDIRIZZO");
									}else{
										label_indirizzo.setVisibility(View.INVISIBLE);
									}
								} catch (JSONException e2) {
									label_indirizzo.setVisibility(View.GONE);
								}
								
								try {
									if (e.getString("FACEBOOK") != null && !e.getString("FACEBOOK").equals("null")) {
										uri_facebook = e.getString("FACEBOOK");
										btn_facebook.setBackgroundResource(R.drawable.ic_fb_enabled);
										btn_facebook.setOnClickListener(new OnClickListener() {				
								            @Override
								            public void onClick(View v) {
								            	Log.d("824 URI FACEBOOK", uri_facebook);
								            	// The prefix is written back into uri_facebook, so
								            	// later taps see the value already prefixed.
								            	if(!uri_facebook.startsWith("http://") && !uri_facebook.startsWith("https://"))
													uri_facebook = "http://"+uri_facebook;
												
												try {
													Intent myIntent = new Intent(getApplicationContext(), MyWebView.class);
													myIntent.putExtra("url", uri_facebook);
													myIntent.putExtra("title","");
													myIntent.putExtra("private_area",false);
													startActivity(myIntent);
												} catch (Exception e) {
													Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT);
													toast.show();
												}			
					                			
								            }
								          });
									}
								}catch(JSONException e2){
									Log.d("FACEBOOK LINK", e2.getMessage());		
								}

								try {
									if (e.getString("SITO") != null && !e.getString("SITO").equals("null")) {
										
										Log.e("IC", "IC_WEB: " + e.getString("SITO"));
										uri_sito = e.getString("SITO");
										btn_internet.setBackgroundResource(R.drawable.ic_website_enabled);
										btn_internet.setOnClickListener(new OnClickListener() {			
								            @Override
								            public void onClick(View v) {            		

								            if(!uri_sito.startsWith("http://") && !uri_sito.startsWith("https://"))
								            	uri_sito = "http://"+uri_sito;
								        	
								            try{
												Intent myIntent = new Intent(getApplicationContext(), MyWebView.class);
												myIntent.putExtra("url", uri_sito);
												myIntent.putExtra("title","");
												myIntent.putExtra("private_area",false);
												startActivity(myIntent);
								            }catch(Exception e){
								            	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT);
												toast.show();
								            }
								            
								            				                			
								            }
								          });
									}
								}catch(JSONException e2){
									Log.d("SITO LINK", e2.getMessage());
								}

								try {
									if (e.getString("RATING") != null
											&& !e.getString("RATING").equals("null")) {
										n1.setText(Html.fromHtml(e.getString("RATING")));
									}	
								}catch(JSONException e2){}

							try {
									// With no distance value the icon is removed entirely, which
									// also removes the map shortcut wired above.
									if (e.getString("DISTANZA") != null
											&& !e.getString("DISTANZA").equals("null")) {
										n2.setText(Html.fromHtml(e.getString("DISTANZA")));
									}else{
										distanza.setVisibility(View.GONE);
									}
							}catch(JSONException e2){
								distanza.setVisibility(View.GONE);}

							try {
									if (e.getString("LATD") != null
											&& !e.getString("LATD").equals("null")) {
										// Stored as text for the navigator and map buttons; absent
										// fields leave them null.
										latd = e.getString("LATD");
									}
							}catch(JSONException e2){}
							try {
									if (e.getString("LONGD") != null
											&& !e.getString("LONGD").equals("null")) {
										longd = e.getString("LONGD");
									}		
							}catch(JSONException e2){}

							try {
									// An empty, null or missing cuisine hides both the label and
									// the icon and zeroes their heights so the row collapses; the
									// category block below follows the same rule.
									if (e.getString("CUCINA") != null
											&& !e.getString("CUCINA").equals("null") && !e.getString("CUCINA").equals("")) {
										label_cucina_dx.setText(Html.fromHtml(e.getString("CUCINA")));
										Log.d("TAG", "CUCINA= "+e.getString("CUCINA"));
									}else{
										 label_cucina_dx.setVisibility(View.GONE);
										 icon_cucina_sx.setVisibility(View.GONE);
										 label_cucina_dx.setHeight(0);
										 icon_cucina_sx.setMaxHeight(0);
									}
							}catch(JSONException e2){
								 label_cucina_dx.setVisibility(View.GONE);
								 icon_cucina_sx.setVisibility(View.GONE);
								 label_cucina_dx.setHeight(0);
								 icon_cucina_sx.setMaxHeight(0);
							}
							
							try {
								if (e.getString("TIPOLOGIA1") != null
										&& !e.getString("TIPOLOGIA1").equals("null") && !e.getString("TIPOLOGIA1").equals("")) {
									label_categoria_dx.setText(Html.fromHtml(e.getString("TIPOLOGIA1")));
									Log.d("TAG", "TIPOLOGIA1= "+e.getString("TIPOLOGIA1"));
								}else{
									 label_categoria_dx.setVisibility(View.GONE);
									 icon_categoria_sx.setVisibility(View.GONE);
									 label_categoria_dx.setHeight(0);
									 icon_categoria_sx.setMaxHeight(0);
								}
							}catch(JSONException e2){
								label_categoria_dx.setVisibility(View.GONE);
								 icon_categoria_sx.setVisibility(View.GONE);
								 label_categoria_dx.setHeight(0);
								 icon_categoria_sx.setMaxHeight(0);
							}	
							
							try {
								// The photo count from the server becomes the gallery button's
								// label.
								if (e.getString("NUMFOTO") != null
										&& !e.getString("NUMFOTO").equals("null")) {
									btn_num_foto.setText(Html.fromHtml(e.getString("NUMFOTO")));
								}
							}catch(JSONException e2){
								
							}
							
							
							// se il dettaglio che mi arriva e' di un evento nella lista locale
							} else{
								
								// Non-venue branch: the venue-only rows are collapsed to zero
								// height instead of being hidden.
								l1.setHeight(0);
								l2.setHeight(0);
								el1.setHeight(0);
								el2.setHeight(0);
								distanza.getLayoutParams().height = 0;
								rating.getLayoutParams().height = 0;
								
								try {
									if(e.getString("ID_GENERICO")!=null && !e.getString("ID_GENERICO").equals("null")){
										// ID_GENERICO names the linked venue for the venue-card
										// button, and ID_NEWS below replaces the agency id as the
										// key for favourites, the gallery and the contact form.
										idlocale = e.getString("ID_GENERICO");
									}
								} catch (JSONException e2) {
								}
								
								try {
									if(e.getString("ID_NEWS")!=null && !e.getString("ID_NEWS").equals("null")){
										ida = e.getString("ID_NEWS");
									}
								} catch (JSONException e2) {
								}
								try {
		    						// Inside this block e2 is the date caption view, since no
		    						// catch variable of that name is in scope. When both dates are
		    						// present, t2 shows the start, two spaces, a dash, two spaces
		    						// and the end; with no end date, the caption and t2 collapse.
		    						if (e.getString("DATA_I") != null && !e.getString("DATA_I").equals("null") && !e.getString("DATA_I").equals("")) {
		    							e2.setText("Data inizio - fine: ");
		    							tmp = e.getString("DATA_I");
		    						}else{
		    							e2.setVisibility(View.GONE);
		    						}
		    						if (e.getString("DATA_F") != null && !e.getString("DATA_F").equals("null") && !e.getString("DATA_F").equals("")){
		    							t2.setText(Html.fromHtml(tmp+"  -  "+e.getString("DATA_F")));
		    						}else{
		    							e2.setVisibility(View.GONE);
		    							e2.setHeight(0);
		    							t2.setHeight(0);
		    						}
		    					} catch (JSONException ex) {
		    						e2.setVisibility(View.GONE);
		    					}
								Log.d("-----------6", "vv");
								if (i == 0) {
									try {
										if (e.getString("PATH_IMAGE") != null
												&& e.getString("PATH_IMAGE").length() != 0									
												&& !e.getString("PATH_IMAGE").equals(
														"null")) {
												// Appended after the raw paths from the first pass,
												// with the path resource as prefix.
												pics2.add(getResources().getString(R.string.path).concat(e.getString("PATH_IMAGE")));
											
										}
									}catch(Exception e2){
										Log.e("log_9_tag", "Error parsing data "+e.toString());
									}
								}
									
									try {
										if (e.getString("PATH_LOGO") != null
												&& e.getString("PATH_LOGO").length() != 0									
												&& !e.getString("PATH_LOGO").equals(
														"null")) {
												
											
											path_logo = e.getString("PATH_LOGO");
											
										}
									}catch(Exception e2){
										Log.e("log_9_tag", "Error parsing data "+e.toString());
									}
									
									try {
										if (e.getString("RAGIONE_SOCIALE") != null
												&& !e.getString("RAGIONE_SOCIALE").equals(
														"null")) {
											// For these items the address label shows
											// RAGIONE_SOCIALE and indirizzo takes it too, so the
											// GPS menu queries that name.
											label_indirizzo.setText(Html.fromHtml(e.getString("RAGIONE_SOCIALE")));
											indirizzo = e.getString("RAGIONE_SOCIALE");
										}	
									}catch(Exception e2){
										Log.e("log_988_tag", "Error parsing data "+e2.toString());
									}
									
									try {
										if (e.getString("MAIL") != null
												&& !e.getString("MAIL").equals("null")) {
											ag_mail = e.getString("MAIL");
											btn_send.setBackgroundResource(R.drawable.ic_email_enabled);										
											btn_send.setOnClickListener(new OnClickListener() {			
									              @Override
									              public void onClick(View v)
									              {	
													  Intent intent = new Intent(getApplicationContext(), FormContattiLocale.class);
					    							  intent.putExtra("mail_locale", ag_mail);
					    							  // nome_locale combines both values; for example
					    							  // indirizzo Bar and title Concerto give " - Bar,
					    							  // Concerto".
					    							  intent.putExtra("nome_locale", " - "+indirizzo+", "+ragione_sociale);
					    							  intent.putExtra("id_locale", ida);
					    							  startActivity(intent);    							  
									              }
									       });
										}
									}catch(Exception e2){
										
									}
									
							}

						}		
						// Dismissed only after every field has been applied, so the dialog covers
						// the whole fill.
						progressDialog.dismiss();
						
						} catch (Exception e) {
							progressDialog.dismiss();
							Log.e("log_8_tag",
									"Error parsing data " + e.toString());
							Toast toast = android.widget.Toast
									.makeText(
											getApplicationContext(),
											"Errore parsing data",
											android.widget.Toast.LENGTH_SHORT);
							toast.show();
						}							
					
					// Only venues and news get the image preview and the gallery listeners; event
					// and offer items get neither.
					if(tipologia_lista==Utils.LOCALI || tipologia_lista==Utils.SCELTA_NEWS){
						
						// Default preview box for small and normal screens.
						int tWidth = 300;
						int tHeight = 150;
						// Only the size bits of screenLayout are compared. Large and extra-large
						// screens both get 450x225 in place of 300x150. Both sizes keep a 2:1 ratio.
						switch (getResources().getConfiguration().screenLayout
						        & Configuration.SCREENLAYOUT_SIZE_MASK) {
						    case Configuration.SCREENLAYOUT_SIZE_LARGE:
						        Log.d("TAG", "SCREENLAYOUT_SIZE_LARGE");
						        tWidth = 450;
								tHeight = 225;
						        break;
						    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						        Log.d("TAG", "SCREENLAYOUT_SIZE_XLARGE");
						        tWidth = 450;
								tHeight = 225;
						        break;
						}
						
						// Picasso loads the first collected image and scales it to fit inside the
						// box. Placeholder and error use the same drawable, so a failed download
						// looks the same as a pending one.
						if(pics2.size()>0)
			    		{
			    			Picasso.with(getApplicationContext())
			    		      	    .load(Uri.parse(pics2.get(0)))	    		   			 				    		       
					    		    .centerInside()
				    		        .placeholder(R.drawable.placeholder)
				    		        .error(R.drawable.placeholder)
				    		        .resize(tWidth, tHeight)
				    		        .into(imagePreviewGallery);   
				    		
			    		}else if(pics2.size()>0){
			    			
			    			Picasso.with(getApplicationContext())
			    		      	    .load(Uri.parse(pics2.get(0)))			    		   			 				    		       
					    		    .centerInside()
				    		        .placeholder(R.drawable.placeholder)
				    		        .error(R.drawable.placeholder)
				    		        .resize(tWidth, tHeight)		    		        
				    		        .into(imagePreviewGallery);   
				    		
			    		}
				    	else{
				    		// With no image collected, a load is still issued, so the preview
				    		// shows the placeholder drawable at the same size.
				    		Picasso.with(getApplicationContext())
			    		      	    .load(Uri.parse("fake_path"))			    		   			 				    		       
					    		    .centerInside()
				    		        .placeholder(R.drawable.placeholder)
				    		        .error(R.drawable.placeholder)
				    		        .resize(tWidth, tHeight)
				    		        .into(imagePreviewGallery);  
				    		    
				    	}
						
						imagePreviewGallery.setClickable(true);				
						// Both the preview and the count button open GalleryLoop with ida as idp,
						// so the gallery uses the id resolved from the response rather than the
						// original extra.
						imagePreviewGallery.setOnClickListener(new View.OnClickListener() {
							@Override
								public void onClick(View view) {
									Intent intent = new Intent(getApplicationContext(), GalleryLoop.class);
									Log.d("----------> idp", "----------> idp"+ida);
									intent.putExtra("idp", ida);
									intent.putExtra("idcn", idcn);
									intent.putExtra("tipologia_lista", tipologia_lista);
									startActivity(intent);
								}
							});
				    	
				    	btn_num_foto.setOnClickListener(new View.OnClickListener() {
				    		 
				            @Override
				            public void onClick(View view) {
				            	Intent intent = new Intent(getApplicationContext(), GalleryLoop.class);				                
				                intent.putExtra("idp", ida);
				                intent.putExtra("idcn", idcn);
				                intent.putExtra("tipologia_lista", tipologia_lista);
								Log.d("GalleryLoop", "GalleryLoop-idp: "+ida);
								Log.d("GalleryLoop", "GalleryLoop-idcn: "+idcn);
								Log.d("GalleryLoop", "GalleryLoop-tipologia_lista: "+tipologia_lista);
				                startActivity(intent);
				            }
				        });
			 
					}
					
				}
					// Runs after the response has had the chance to change ida; the add icon means
					// the item is not yet a favourite.
					if(dbh.isPreferito(ida)==false){
				    	
		                	btn_preferiti.setBackgroundResource(R.drawable.ic_fav_add);
	                }else{
	                	btn_preferiti.setBackgroundResource(R.drawable.ic_fav_remove);
	                }

			}
		}.execute();

		} catch (ActivityNotFoundException anfe) {
		}
		
		// The closing-days request runs alongside the detail load and writes only into the arrays
		// bound by prepareOrarioChiusuraSettimanale, which is why only venues start it.
		if(tipologia_lista==Utils.LOCALI)
			fillOrarioChiusuraSettimanale();

	}
    
	/**
	 * Contact data from the response; the call and contact handlers read ag_telefono and ag_mail
	 * at tap time.
	 */
	String ag_telefono;
	String ag_mail;
	String ag_indirizzo;
	String ag_logo, ag_nome, ag_comune;
	Double ag_longitud, ag_latitud;
	/**
	 * Text used in geo: queries: INDIRIZZO for venues and RAGIONE_SOCIALE for other items, empty
	 * until set.
	 */
	String indirizzo;
	JSONObject h;
	/**
	 * Shared result slot written by the detail load and also by contaChiamate with its own
	 * response.
	 */
	JSONObject json;
	JSONObject json2;
	String comune;

	int lunghezza_json2;
	/**
	 * News category id from the extras; sent as idcn and forwarded to the gallery.
	 */
	String idcn;
	Integer pagina;
	/**
	 * Image URLs in arrival order, of which only index 0 feeds the preview. Vector's methods are
	 * synchronized.
	 */
	Vector<String> pics2 = new Vector<String>();
	String str2;
	String urlEtichette;

	Intent intent;
	/**
	 * Item id from the extras. It is sent as idn for news-like items, as the second ida for
	 * venues, and as idl by contaChiamate.
	 */
	String idp;

	/**
	 * Parameter list built in onCreate and read by the detail task; several methods declare locals
	 * with this same name that shadow it.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	ArrayList<NameValuePair> nameValuePairs2;

	/**
	 * Carries DATA_I from the start-date check to the end-date check.
	 */
	String tmp;
	String intestazione;

	/**
	 * Rating URL, rebuilt on every favourite tap.
	 */
	String urli;
	
	@Override
	protected void onDestroy() {
		if(dbh!=null)
			dbh.close();
		// A screen left while the detail loads takes its dialog with it.
		progressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Binds the seven pranzo and cena icons and day labels, from the Dom views at position 0 to
	 * the Sab views at position 6. fillOrarioChiusuraSettimanale writes by the same position, so
	 * element i of chiusuraSettimana maps to slot i.
	 */
	private void prepareOrarioChiusuraSettimanale() {
    	chiusuraPranzo = new ImageView[7];
		chiusuraCena = new ImageView[7];
		giorniSettimana = new TextView[7];
		chiusuraPranzo[0] = (ImageView)findViewById(R.id.imageViewDomP);
		chiusuraPranzo[1] = (ImageView)findViewById(R.id.imageViewLunP);
		chiusuraPranzo[2] = (ImageView)findViewById(R.id.imageViewMarP);
		chiusuraPranzo[3] = (ImageView)findViewById(R.id.imageViewMerP);
		chiusuraPranzo[4] = (ImageView)findViewById(R.id.imageViewGioP);
		chiusuraPranzo[5] = (ImageView)findViewById(R.id.imageViewVenP);
		chiusuraPranzo[6] = (ImageView)findViewById(R.id.imageViewSabP);
		
		chiusuraCena[0] = (ImageView)findViewById(R.id.imageViewDomC);
		chiusuraCena[1] = (ImageView)findViewById(R.id.imageViewLunC);
		chiusuraCena[2] = (ImageView)findViewById(R.id.imageViewMarC);
		chiusuraCena[3] = (ImageView)findViewById(R.id.imageViewMerC);
		chiusuraCena[4] = (ImageView)findViewById(R.id.imageViewGioC);
		chiusuraCena[5] = (ImageView)findViewById(R.id.imageViewVenC);
		chiusuraCena[6] = (ImageView)findViewById(R.id.imageViewSabC);
		
		giorniSettimana[0] = (TextView)findViewById(R.id.textDom);
		giorniSettimana[1] = (TextView)findViewById(R.id.textLun);
		giorniSettimana[2] = (TextView)findViewById(R.id.textMar);
		giorniSettimana[3] = (TextView)findViewById(R.id.textMer);
		giorniSettimana[4] = (TextView)findViewById(R.id.textGio);
		giorniSettimana[5] = (TextView)findViewById(R.id.textVen);
		giorniSettimana[6] = (TextView)findViewById(R.id.textSab);
		
    }
    
    /**
     * POSTs ida=idp to fetch the venue's weekly closures, then paints each slot: a value of 1
     * shows the uncheck drawable and any other value shows check. For example, an entry with
     * pranzo 1 and cena 0 gets uncheck for pranzo and check for cena.
     */
    private void fillOrarioChiusuraSettimanale() {
    	final String urlGiorniChiusura = getResources().getString(R.string.link_giorni_chiusura_locale);
    	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("ida", idp+""));
		
    	Log.d("fillOrarioChiusuraSettimanale ",urlGiorniChiusura+"?ida="+idp);
		
    	new AsyncTask<Void, Void, JSONObject>() {
    		protected JSONObject doInBackground(Void... ints)
    		{
    			// Returns the parsed object directly, so onPostExecute receives null when the
    			// request fails.
    			return JSONfunctions.getJSONfromURL(urlGiorniChiusura, nameValuePairs);
    		}
    		
    		protected void onPostExecute(JSONObject jsonOrario)
    		{
    			if(jsonOrario==null)
    				Log.d("FOCS::jsonOrario", "null");
    			else
    			{
    				try
    				{
    					JSONArray jsonArray = jsonOrario.getJSONArray("chiusuraSettimana");
    					Log.d("FOCS::jsonArray.lenght", jsonArray.length()+"");
        				// An array with more than seven entries overflows the slots; the index
        				// error is caught below after the first seven are painted. A missing
        				// pranzo or cena key ends the loop the same way.
        				int llg = jsonArray.length();
        				for(int i=0;i<llg;i++)
        				{
        					JSONObject e = jsonArray.getJSONObject(i);
        					int pranzo = e.getInt("pranzo");
        					int cena = e.getInt("cena");
        					Log.d("pranzo", pranzo+" ->"+i);
        					Log.d("cena", cena+" ->"+i);
        					if(pranzo==1)
        						chiusuraPranzo[i].setImageResource(R.drawable.uncheck);
        					else
        						chiusuraPranzo[i].setImageResource(R.drawable.check);
        					
        					if(cena==1)
        						chiusuraCena[i].setImageResource(R.drawable.uncheck);
        					else
        						chiusuraCena[i].setImageResource(R.drawable.check);
        					
        				}
    				}
    				catch(Exception e)
    				{
    					Log.e("FILL_ORARIO_CHIUSURA_SETTIMANALE_FUNCTION", e.getMessage());
    				}
    			}
    		}
    	}.execute();
    }
    
    /**
     * Looks up a string resource by name at runtime; getIdentifier returns 0 for an unknown name,
     * and getString(0) then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
		  String packageName = getPackageName();
		  int resId = getResources().getIdentifier(aString, "string", packageName);
		  return getString(resId);
	}
    
    /**
     * Styles the header with the bundled font, the COLORE preference as background and a fixed
     * text colour with a dark shadow, then shows the NOME preference in upper case.
     * Color.parseColor throws IllegalArgumentException for a stored value it cannot parse, and
     * nome_citta and header_francising must be bound before this runs.
     */
    public void aggiornaCitta(){
    	Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
		nome_citta.setTypeface(font);
		header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE",getApplicationContext())));
		nome_citta.setTextColor(Color.parseColor("#EDA825"));
		nome_citta.setShadowLayer(2, 0, 1, 0xff000000);
    	nome_citta.setText(Utils.getPref("NOME",getApplicationContext()).toUpperCase());
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		
			getMenuInflater().inflate(R.menu.lista_menu, menu);
			// Returning true makes the inflated menu visible.
			return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == R.id.gps) {
			Log.d("TAG", "GPS pressed");
			try {
				
				String uri = "geo:0,0?q="+indirizzo;
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(this, "Mappa non disponibile!", Toast.LENGTH_SHORT).show();
				}
		}   
		// false is returned for every item, including the handled gps one.
		return false;
	}
	
	/**
	 * Reports a call to the call-count endpoint with the app name, the IDTS preference, the agency
	 * id, the item id under idl and os 1, and only logs the res_call entries of the reply. It runs
	 * alongside the dialler and writes the shared json field.
	 */
	private void contaChiamate() {
		String url = getResources().getString(R.string.link_conteggio_chiamate);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("obj", getString(R.string.app_name)));
		nameValuePairs.add(new BasicNameValuePair("ids", Utils.getPref("IDTS",getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("ida", getString(R.string.id_agenzia)));
		nameValuePairs.add(new BasicNameValuePair("idl", idp+""));
		nameValuePairs.add(new BasicNameValuePair("os", "1"));
		Log.e("TAG", "contaChiamate... ");
		Log.d("TAG", "URL:"+url);
		Log.d("TAG", "POST:"+nameValuePairs.toString());
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... voids) {
	
				try {
					// Exceptions are swallowed, and onPostExecute then parses whatever json holds
					// at that moment.
					json = JSONfunctions.getJSONfromURL(url, nameValuePairs);
				}
				catch (Exception e) {	}
				
				return null;
			}
	
			protected void onPostExecute(Void voids) {
				if (json != null) {
					try {
						JSONArray risposte = json.getJSONArray("res_call");
						numero_di_elementi = risposte.length();
						Log.e("URL numero_di_elementi", numero_di_elementi + "");
	
						for (int i = 0; i < numero_di_elementi; i++) {
	
							JSONObject e = risposte.getJSONObject(i);
	
							if (e.getString("RESULT") != null && !e.getString("RESULT").equals("1") ) {
								Log.e("TAG", "Chiamata aggiunta all'elenco! ");
							}
							
						}
	
					} catch (Exception e) {
						Log.e("log_tag", "Error parsing data " + e.toString());
					}
				}
			}
		}.execute();
	}

	
}
