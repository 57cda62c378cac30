/*
 * Shows the detail screen for one news item, offer or event. onCreate reads the idp, idcn and
 * tipologia_lista extras and builds POST parameters from them, the agency id and stored
 * preferences. It then shows a loading dialog and starts a background request to the detail URL.
 * When the request returns, onPostExecute fills the labels and preview image from the first entry
 * of the "loc" array and wires the share, call, mail and gallery buttons. Fields such as idlocale,
 * ida, titolo and ag_telefono are written during that parse and read later by click listeners, so
 * the buttons carry full data only after the load has finished. Each tap on a call button also
 * posts a call count through contaChiamate.
 */
package altetix.aecgenova;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Vector;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioNews extends AppCompatActivity {
	LazyAdapter adapter;
	double latitud, longitud;
	/**
	 * Starts as the agency id from resources; the parse replaces it with ID_NEWS when present, and
	 * the gallery listeners read whichever value it holds at click time.
	 */
	Double ag_latitud, ag_longitud;
	String latd, longd;
	TextView locationLabel1;
	TextView locationLabel2;
	String titolo, idp, ida, idcn;
	String ide, ragione_sociale, comune, descrizione;
	String ag_nome, ag_comune, ag_indirizzo, ag_mail, ag_telefono, ag_logo;
	String path_logo, urli;
	Location location;
	String intestazione;
	/**
	 * json is shared by the detail load and by contaChiamate, and each of them assigns it from its
	 * own background request.
	 */
	JSONObject json, jsonHolder, json2;
	/**
	 * Shown in onCreate before the request starts, and dismissed on failure, after parsing, or in
	 * onDestroy.
	 */
	ProgressDialog progressDialog;
	ProgressDialog progr_dialog;
	int numero_di_elementi, rate;
	Integer pagina;
	String secondString;
	int lunghezza_json, lunghezza_json2;
	/**
	 * POST body for the detail request, filled once in onCreate before the task starts.
	 */
	ArrayList<NameValuePair> nameValuePairs, nameValuePairs2;
	DatabaseHelper dbh;
	Context cont;
	/**
	 * Set from ID_GENERICO during the parse; it stays null until then, and the venue-card button,
	 * the mail form and the call counter read it at use time.
	 */
	String idlocale;
	TextView label_titolo;
	TextView label_ragione_sociale;
	TextView label_data_inizio_news;
	TextView label_ora_inizio_news;
	TextView label_ora_fine_news;
	TextView label_data_fine_news;
	TextView label_descrizione;
	LinearLayout header_francising;
	LinearLayout layout;

	String urlDettaglio, urlEtichette;
	/**
	 * Image URLs for the preview; the parse adds at most one entry, and only element 0 is ever
	 * displayed.
	 */
	Vector<String> pics2 = new Vector<String>();
	int tipologia_lista;
	ImageView[] imageViews;
	TextView nome_citta;
	ImageView imagePreviewGallery, imageView;
	Button btn_num_foto;
	Button btCall, btCall_bottom;
	Button btn_send, btn_send_bottom, btn_vai_alla_scheda_del_locale;
	Intent intent;
    String riferimento;
    Button buttonShare;
	String uri_facebook;
	String uri_twitter;
	String uri_youtube;
	String uri_sito;
	TextView titleLabel2;
	TextView elementLabel1;
	TextView titleLabel3;
	TextView elementLabel2;
	TextView editLabel1;
	TextView dayLabel;
	TextView endLabel1, endLabel2;
	TextView extraLabel2;
	TextView extraLabel3;
	TextView etip1;
	TextView etip2;
	TextView button_eventi_offerte;
	TextView button_mappa;
	TextView button_navigatore;
	TextView tipLabel1;
	TextView tipLabel2;
	TextView nameLabel1;
	TextView nameLabel2;
	TableLayout tableChiusura;
	TextView[] giorniSettimana;
	ImageView[] chiusuraPranzo;
	ImageView[] chiusuraCena;
	String tmp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty defaults keep later concatenations such as the mail form's nome_locale from
		// showing the text "null" when the server omits a field.
		ag_mail = ""; ag_telefono = ""; ragione_sociale="";
		cont = this;
		dbh = new DatabaseHelper(getApplicationContext());
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			idp = extras.getString("idp");
			idcn = extras.getString("idcn");
			tipologia_lista = extras.getInt("tipologia_lista");
		}
		ida = getResources().getString(R.string.id_agenzia);
		ide = getResources().getString(R.string.id_etichetta);
		nameValuePairs = new ArrayList<NameValuePair>();
		// The "" + prefix turns a missing value into the literal text "null" rather than a null
		// parameter; the same holds for idp and idcn when the extras lack them.
		nameValuePairs.add(new BasicNameValuePair("ida", "" + ida));
		nameValuePairs.add(new BasicNameValuePair("idas", Utils.getPref("IDA", getApplicationContext())));
		Log.d("DETTAGLIO NEWS", "DETTAGLIO NEWS");
		nameValuePairs.add(new BasicNameValuePair("idn", "" + idp));
		nameValuePairs.add(new BasicNameValuePair("idcn", "" + idcn));
		nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
		intestazione="loc";
		setContentView(R.layout.dettaglio_news);
		progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        urlDettaglio = getResources().getString(R.string.link_dettaglio_news);
        urlEtichette= urlDettaglio;

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // idcn must be present, since a switch on a null String throws NullPointerException; any
        // unknown category falls back to the news title.
        switch (idcn){
			case Utils.IDCN_NEWS:	getSupportActionBar().setTitle(getString(R.string.dettaglio_news));
				break;
			case Utils.IDCN_OFFERTE:	getSupportActionBar().setTitle(getString(R.string.dettaglio_offerta));
				break;
			case Utils.IDCN_EVENTI:	getSupportActionBar().setTitle(getString(R.string.dettaglio_evento));
				break;
			default:	getSupportActionBar().setTitle(getString(R.string.dettaglio_news));
				break;
		}

		header_francising =(LinearLayout) findViewById(R.id.header_francising);
		nome_citta = (TextView) findViewById(R.id.nome_citta);
		imagePreviewGallery = (ImageView) findViewById(R.id.imagePreviewGallery);
		btn_num_foto = (Button) findViewById(R.id.button_gallery);
		buttonShare= (Button) findViewById(R.id.button_share);
		btCall= (Button) findViewById(R.id.button_telefono);
		btn_send = (Button) findViewById(R.id.button_mail);
		btn_send_bottom = (Button) findViewById(R.id.button_prenota_via_mail);
		btCall_bottom = (Button) findViewById(R.id.button_prenota_via_tel);
		label_titolo = (TextView) findViewById(R.id.titolo);
		label_ragione_sociale = (TextView) findViewById(R.id.ragione_sociale);
		label_data_inizio_news = (TextView) findViewById(R.id.data_inizio);
		label_data_fine_news = (TextView) findViewById(R.id.data_fine);
		label_ora_inizio_news = (TextView) findViewById(R.id.ora_inizio);
		label_ora_fine_news = (TextView) findViewById(R.id.ora_fine);
		label_descrizione = (TextView) findViewById(R.id.testo_descrizione);
		btn_vai_alla_scheda_del_locale =(Button) findViewById(R.id.button_scheda);
		// Must run after nome_citta and header_francising are looked up, because aggiornaCitta
		// styles both views.
		aggiornaCitta();
		Log.d("URL_PARAMETERS", nameValuePairs.toString());


		/*#####################################
		 * ASYNC TASK PER SCARICARE I DATI DAL SERVER
		 */

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					Log.d("TEST", "2 JSONfunctions url:" + urlDettaglio);
					json = JSONfunctions.getJSONfromURL(urlDettaglio,
							nameValuePairs);
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// A null response, from a thrown exception or an empty reply, shows the
				// connection-error toast and closes the screen.
				if (json == null) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					try {
						JSONArray loc = json.getJSONArray("loc");
						lunghezza_json = loc.length();
						// Only the first element of "loc" is read; an empty array makes
						// getJSONObject(0) throw, which the outer catch absorbs before the dialog
						// is dismissed.
						for (int i = 0; i < 1; i++) {
							JSONObject e = loc.getJSONObject(i);
							try {
								// With org.json a missing key throws JSONException, which is
								// caught here, and a JSON null arrives as the text "null", which
								// the equals test screens out; the same pattern guards every field
								// below.
								if (e.getString("LINK_INDICIZZAZIONE") != null
										&& !e.getString("LINK_INDICIZZAZIONE").equals("null")
										&& e.getString("TESTO_SHARE") != null
										&& !e.getString("TESTO_SHARE").equals("null"))
								{
									final String link_indicizzazione = e.getString("LINK_INDICIZZAZIONE");
									final String testo_share = e.getString("TESTO_SHARE");
									// The share button is wired only when both keys hold real
									// values; the chooser is given just the indexing link as plain
									// text.
									buttonShare.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											try {
												Intent share = new Intent(Intent.ACTION_SEND);
												share.setType("text/plain");
												Log.d("LINK_INDICIZZAZIONE", link_indicizzazione);
												share.putExtra(Intent.EXTRA_TEXT, link_indicizzazione);
												startActivity(Intent.createChooser(share, getString(R.string.share)));
											} catch (ActivityNotFoundException ex) {
											}
										}
									});
								}
							} catch (JSONException ex) {
							}
							try {
 								try {
									if (e.getString("CELLULARE") != null
											&& !e.getString("CELLULARE").equals(
											"null")) {
										ag_telefono = e.getString("CELLULARE");

										// Each tap first posts a call count, then opens the dialer
										// with request code 1; when no app handles ACTION_DIAL, an
										// alert shows the number instead.
										btCall.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												contaChiamate();
												try {
													startActivityForResult(
															new Intent(
																	Intent.ACTION_DIAL,
																	Uri.parse("tel: "
																			+ ag_telefono)), 1);
												} catch (ActivityNotFoundException ex) {
													AlertDialog.Builder builder1 = new AlertDialog.Builder(
															DettaglioNews.this);
													builder1.setTitle(getString(R.string.attenzione));
													builder1.setMessage(getString(R.string.impossibile_chiamare)
															+ ag_telefono);
													builder1.setCancelable(true);
													builder1.setNeutralButton(android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																}
															});
													AlertDialog alert11 = builder1.create();
													alert11.show();
												}
											}
										});


										// The bottom call button repeats the top one exactly, so
										// both count the call and dial ag_telefono.
										btCall_bottom.setOnClickListener(new View.OnClickListener() {

											public void onClick(View v) {
												contaChiamate();
												try {
													startActivityForResult(
															new Intent(
																	Intent.ACTION_DIAL,
																	Uri.parse("tel: "
																			+ ag_telefono)), 1);
												} catch (ActivityNotFoundException ex) {
													AlertDialog.Builder builder1 = new AlertDialog.Builder(
															DettaglioNews.this);
													builder1.setTitle(getString(R.string.attenzione));
													builder1.setMessage(getString(R.string.impossibile_chiamare)
															+ ag_telefono);
													builder1.setCancelable(true);
													builder1.setNeutralButton(android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																}
															});
													AlertDialog alert11 = builder1.create();
													alert11.show();
												}

											}
										});


									}
								} catch (Exception ex) {
								}

								try {
									if (e.getString("MAIL") != null
											&& !e.getString("MAIL").equals("null")) {

										ag_mail = e.getString("MAIL");

										// This listener replaces the one set near the end of
										// onCreate, because onPostExecute runs on the main thread
										// after onCreate returns. titolo and ragione_sociale are
										// filled later in this same pass, but they are read only
										// on tap, so the form receives the parsed values.
										btn_send.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												Intent intent = new Intent(getApplicationContext(), FormContattiLocale.class);
												intent.putExtra("mail_locale", ag_mail);
 												intent.putExtra("nome_locale", " - "+ragione_sociale+", "+titolo);
												intent.putExtra("id_locale", idlocale);
												intent.putExtra("id_news", idp);
												startActivity(intent);
											}
										});

										// The bottom mail button opens the same form with the same
										// extras as the top one.
										btn_send_bottom.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												Intent intent = new Intent(getApplicationContext(), FormContattiLocale.class);
												intent.putExtra("mail_locale", ag_mail);
 												intent.putExtra("nome_locale", " - "+ragione_sociale+", "+titolo);
												intent.putExtra("id_locale", idlocale);
												intent.putExtra("id_news", idp);
												startActivity(intent);
											}
										});
									}
								} catch (Exception ex) {

								}

								try {
									// The server sends a path that is joined to the path resource
									// to build the full image URL; an empty value or "null" adds
									// nothing to pics2.
									if (i == 0 && e.getString("PATH_IMAGE") != null
											&& e.getString("PATH_IMAGE").length() != 0
											&& !e.getString("PATH_IMAGE").equals("null"))
										pics2.add(getResources().getString(R.string.path).concat(e.getString("PATH_IMAGE")));
								} catch (Exception ex) {
									Log.e("GALLERIA", "Error parsing data "	+ e.toString());
								}
							}
							finally {
								// The finally block runs even when a field lookup above throws, so
								// the preview is always drawn. Normal screens use 300x150; large
								// and xlarge screens use 450x225, for example a tablet gets an
								// image resized to 450 wide by 225 high.
								int height=150,width=300;

								// Masking screenLayout keeps only the size bits, dropping the
								// other flags packed into the same int.
								int screenSize = getResources().getConfiguration().screenLayout &
										Configuration.SCREENLAYOUT_SIZE_MASK;
								switch(screenSize) {
									case Configuration.SCREENLAYOUT_SIZE_LARGE:
										height=225;
										width=450;
										Log.d("TAG","SCREENLAYOUT_SIZE_LARGE");
										break;
									case Configuration.SCREENLAYOUT_SIZE_XLARGE:
										height=225;
										width=450;
										Log.d("TAG","SCREENLAYOUT_SIZE_XLARGE");
										break;
									default:
										break;
								}
								if(pics2.size()>0){
									Log.e("imagePreviewGallery", "imagePreviewGallery "+pics2.get(0).toString());
									Picasso.with(getApplicationContext())
											.load(Uri.parse(pics2.get(0)))
											.centerInside()
											.placeholder(R.drawable.placeholder)
											.error(R.drawable.placeholder)
											.resize(width, height)
											.into(imagePreviewGallery);
								}
								else{
									// With no image URL, a load is still issued so the view gets
									// the placeholder, which Picasso shows both while loading and
									// on error.
									Picasso.with(getApplicationContext())
											.load(Uri.parse("fake_path"))
											.centerInside()
											.placeholder(R.drawable.placeholder)
											.error(R.drawable.placeholder)
											.resize(width, height)
											.into(imagePreviewGallery);
								}


							}
							// ----FINE IMMAGINE CARICATA--------------

							imagePreviewGallery.setClickable(true);
							// Both gallery entries pass ida as "idp"; after the parse that is the
							// news id when ID_NEWS was present, otherwise the agency id.
							imagePreviewGallery.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {


									Intent intent = new Intent(getApplicationContext(),GalleryLoop.class);
									Log.d("----------> idp", "" + ida);
									intent.putExtra("idp", ida);
									intent.putExtra("idcn", idcn);
									intent.putExtra("tipologia_lista", tipologia_lista);
									startActivity(intent);
								}
							});

							// This button opens the same gallery with the same extras as tapping
							// the preview.
							btn_num_foto.setClickable(true);
							btn_num_foto.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {

									Intent intent = new Intent(getApplicationContext(),GalleryLoop.class);
									Log.d("----------> idp", "" + ida);
									intent.putExtra("idp", ida);
									intent.putExtra("idcn", idcn);
									intent.putExtra("tipologia_lista", tipologia_lista);
									startActivity(intent);
								}
							});

							try {

								if (e.getString("TITOLO") != null
										&& !e.getString("TITOLO").equals("null")) {

									label_titolo.setText(Html.fromHtml(e.getString("TITOLO")));
									// The title also feeds the mail form's nome_locale.
									titolo = e.getString("TITOLO");
								}
							} catch (JSONException ex) {
								Log.e("TITOLO", "Error parsing data "
										+ ex.toString());
							}
							// The stored ragione_sociale is also used on tap by the mail form's
							// nome_locale.
							try {
								if (e.getString("RAGIONE_SOCIALE") != null
										&& !e.getString("RAGIONE_SOCIALE").equals("null")) {
									label_ragione_sociale.setText(Html.fromHtml(e.getString("RAGIONE_SOCIALE")));
									ragione_sociale = e.getString("RAGIONE_SOCIALE");
								}
							} catch (Exception ex) {
								Log.e("RAGIONE_SOCIALE",
										"Error parsing data " + ex.toString());
							}
							try {
								if (e.getString("DATA_I") != null && !e.getString("DATA_I").equals("null")) {

									label_data_inizio_news.setText(e.getString("DATA_I"));
								}
								if (e.getString("DATA_F") != null && !e.getString("DATA_F").equals("null")) {

									label_data_fine_news.setText(e.getString("DATA_F"));
								}
							} catch (JSONException ex) {

								// Any missing date key hides and collapses both date labels,
								// including a start date whose text was already set.
								label_data_inizio_news.setVisibility(View.INVISIBLE);
								label_data_fine_news.setVisibility(View.INVISIBLE);
								label_data_inizio_news.setHeight(0);
								label_data_fine_news.setHeight(0);
							}


							try {

								if (e.getString("ORA_I") != null && !e.getString("ORA_I").equals("null")) {
									label_ora_inizio_news.setText(e.getString("ORA_I"));
								}

								if (e.getString("ORA_F") != null && !e.getString("ORA_F").equals("null")) {
									label_ora_fine_news
											.setText(e.getString("ORA_F"));
								}

							} catch (JSONException ex) {
								// Times follow the same rule as the dates: one missing key
								// collapses both time labels.
								label_ora_inizio_news.setVisibility(View.INVISIBLE);
								label_ora_fine_news.setVisibility(View.INVISIBLE);
								label_ora_inizio_news.setHeight(0);
								label_ora_fine_news.setHeight(0);
							}

							try {
								if (e.getString("DESCRIZIONE") != null
										&& !e.getString("DESCRIZIONE").equals("null")) {
									if(tipologia_lista ==Utils.LOCALI) {

										label_descrizione.setText(e.getString("DESCRIZIONE"));
									}
								}
								if(tipologia_lista ==Utils.SCELTA_NEWS) {
									label_descrizione.setText(Html.fromHtml(e.getString("DESCRIZIONE")));
								}

								label_descrizione.setText(Html.fromHtml(e.getString("DESCRIZIONE")));
								label_descrizione.setMovementMethod(LinkMovementMethod.getInstance());
							} catch (Exception ex) {
								label_descrizione.setVisibility(View.INVISIBLE);
								label_descrizione.setHeight(0);
							}




							try{
								if(e.getString("ID_GENERICO") != null
										&& !e.getString("ID_GENERICO").equals("null")){
									// The venue id used by the venue-card button, the mail form's
									// id_locale and the call counter's idl parameter.
									idlocale = e.getString("ID_GENERICO");
								}
							}catch(JSONException ex){
							}

							try{
								if(e.getString("ID_NEWS") != null
										&& !e.getString("ID_NEWS").equals("null")){
									// Replaces the agency id in ida; the gallery listeners read it
									// on click, so they pick up this value.
									ida = e.getString("ID_NEWS");
								}
							}catch(JSONException ex){
							}

						}

					}
					catch (JSONException ex) {

					}
					// Reached after parsing even when a JSONException cut it short, so the dialog
					// closes on every path that has a response.
					progressDialog.dismiss();
				}
			} // END onPostExecute
		}.execute();


		// Opens the venue detail as a LOCALI listing; a tap before the load has finished sends a
		// null idlocale.
		btn_vai_alla_scheda_del_locale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent=new Intent(DettaglioNews.this, Dettaglio.class);
					intent.putExtra("idp",idlocale);
					intent.putExtra("tipologia_lista",Utils.LOCALI);
					startActivity(intent);
				}catch (ActivityNotFoundException e){
					Toast.makeText(DettaglioNews.this, getString(R.string.no_mappa), Toast.LENGTH_SHORT).show();
				}
			}
		});


		// Placeholder mail action active until the response arrives. It sends the bare title as
		// nome_locale, while the listener set in onPostExecute replaces it once MAIL is found.
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FormContattiLocale.class);
				intent.putExtra("mail_locale", ag_mail);
 				intent.putExtra("nome_locale", titolo);
				intent.putExtra("id_locale", idlocale);
				intent.putExtra("id_news", idp);
				startActivity(intent);
			}
		});


		Typeface customFontNoleggio = Typeface.createFromAsset(getAssets(),"futura-condensed-medium.ttf");
		Typeface customFontMedium = Typeface.createFromAsset(getAssets(),"Futura-Medium.ttf");

	}

	@Override
	protected void onDestroy() {
		// close the database connection when the activity is destroyed
		if (dbh != null) {
			dbh.close();
		}
		// A screen left while the detail loads takes its dialog with it.
		progressDialog.dismiss();
		super.onDestroy();
	}

	public void aggiornaCitta ()
	{
		Typeface customFont = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
		nome_citta.setTypeface(customFont);
		header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE", getApplicationContext())));
		nome_citta.setTextColor(Color.parseColor("#EDA825"));
		nome_citta.setShadowLayer(2, 0f, 1f,Color.BLACK);
		nome_citta.setText(Utils.getPref("NOME", getApplicationContext()).toUpperCase());
	}



	private void contaChiamate(){
		// Posts a call record for this venue and news item in the background; the response is only
		// logged and does not change the screen.
		final String url = getResources().getString(R.string.link_conteggio_chiamate);

		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("obj", getString(R.string.app_name)));
		nameValuePairs.add(new BasicNameValuePair("ids", Utils.getPref("IDTS", getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("ida", getString(R.string.id_agenzia)));
		// idlocale is read when the tap happens, so a call made before ID_GENERICO was parsed
		// sends the text "null" as idl.
		nameValuePairs.add(new BasicNameValuePair("idl", "" + idlocale));
		// idn is added only when the news id arrived in the extras, so the request may carry five
		// or six parameters.
		if(idp!=null)
		nameValuePairs.add(new BasicNameValuePair("idn", "" + idp));
		nameValuePairs.add(new BasicNameValuePair("os", "1"));

		//La richiesta viene inviata in background
		Log.e("TAG", "contaChiamate... ");
		Log.d("TAG", "URL:"+url);
		Log.d("TAG", "POST:"+nameValuePairs.toString());
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					// Writes the shared json field; by this time the detail parse has already
					// consumed it, since the call buttons are wired only inside that parse.
					json = JSONfunctions.getJSONfromURL(url,	nameValuePairs);
				} catch (final Exception e) {

				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// A null response, from a failed request, is ignored without any user message.
				if (json != null) {
					try {
						// Every entry of "res_call" is checked, and entries whose RESULT differs
						// from "1" are logged; a missing key throws and is logged by the catch
						// below.
						JSONArray risposte = json.getJSONArray("res_call");
						numero_di_elementi = risposte.length();
						Log.e("URL numero_di_elementi", "" + numero_di_elementi);
						for (int i = 0; i < numero_di_elementi; i++) {
							JSONObject e = risposte.getJSONObject(i);

							if (e.getString("RESULT") != null
									&& !e.getString("RESULT").equals("1")) {
								Log.e("TAG", "Chiamata aggiunta all'elenco! ");
							}

						}
					}
					catch (final Exception ex) {
						Log.e("log_tag", "Error parsing data " + ex.toString());
					}
					// -- JSON != NULL --
				}
			} // END onPostExecute
		}.execute();
	}

}
