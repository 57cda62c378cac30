/*
 * Builds a search form for venues and sends the user's choices to ListaLocaliENews as intent
 * extras. onCreate starts four background requests to the same tipologie URL, each with a
 * different idt value. Each reply fills one spinner: an "any" entry mapped to "0", then NOME
 * labels mapped to their ID_TIPOLOGIA values. Picking an entry in spinnerComuni stores idComune
 * and reloads spinnerLocalita through caricaElementiSecondoSpinner, which sends that id as idc.
 * Choices live in the fields campo1s, campo4s, campo5s, idComune and idLocalita until the button
 * reads them; a missing reply or an unparsable one closes the activity.
 */
package altetix.aecgenova;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with a name field, two category spinners and two linked location spinners; all state is
 * kept in fields shared between onCreate, the anonymous tasks and the listeners.
 */
public class FiltraProdotti extends AppCompatActivity
{
	/////////////ETICHETTA
	String ide;
	/**
	 * Sent as "ida" with "ide" in nameValuePairs1; read from the IDA preference in onCreate.
	 */
	String ida;
	////////////


	ArrayList<NameValuePair> nameValuePairs1,nameValuePairs2,nameValuePairs3,nameValuePairsComuni,nameValuePairsLocalita;
	int tipo_richiesta;
	/**
	 * idt1 is reassigned several times in onCreate and in caricaElementiSecondoSpinner, so each
	 * request list copies its current value at build time rather than reading it later.
	 */
	String idt2, idt1;
	JSONObject json,json2,json3,jsonComuni,jsonLocalita;
	DatabaseHelper databaseHelper;
	int numero_di_elementi;
	String descrizione;
	ArrayAdapter<String> adapter,adapter2;
	/**
	 * Label-to-id maps, rebuilt from scratch on every reply; a repeated NOME keeps only the last
	 * ID_TIPOLOGIA, while the spinner still shows both labels.
	 */
	HashMap<String, String> mappaTip,mappaTip2,mappaComuni,mappaLocalita;
	HashMap<String, String> Localita;

	String url, urlComuni,urlLocalita;
	RelativeLayout header_francising;


	TextView TWcomune;
	TextView TWtipologiaImmobile;
	TextView TWprezzo;
	TextView TWmq;
	TextView TWZona;
	int superf_da, prezzo_da, prezzo_a, superf_a, tipo_categoria, nr_locali, nr_appartamenti, nr_uffici;
	String localita,idLocalita,idComune, stringa_comune,stringa_id_comune, stringa_id_zona;

	public static final int TIPOLOGIA_PREZZO = 1, TIPOLOGIA_LOCALI = 2,TIPOLOGIA_SUPERFICIE = 3,TIPOLOGIA_ZONE = 4,TIPOLOGIA_COMUNI = 10;


	private static final int SWITCH_TIPOLOGIE = 1;
	private static final int SWITCH_BACK = 15;
	public static final int SWITCH_CAMPO_VUOTO = 7;
	Button btn;

	Cursor c;
	int id_contratto, id_provincia, id_tipologia;
	String indirizzo,  tipo_contratto,char_tipo_richiesta, cognome, nome, telefono, str2, provincia;


	Spinner spinner,spinner2,RCCategoria,RCContratto,SPservizi;
	Spinner spinnerComuni,spinnerLocalita;

	Cursor cursorContratti;
	EditText ETcampo1;

	TextView TWtestoCampo1, TWtestoCampo3, TWtestoCampo5,TWtestoCampo4,TWtestoSpinner1,TWtestoSpinner2;
	TextView TWTRCerca,TWTRSottoRicerca;
	String mail, dom1, dom2, dom3;

	String url_e;
	//Valori scelti dall'utente nei campi del form:
	String campo1s, campo2s, campo3s, campo4s, campo5s;

	String stringa_servizi,stringa_locali,stringa_mq,stringa_prezzo,stringa_prezzo_a,stringa_superf_a;

	Boolean form_completato,tp1_settata,tp2_settata;

	TextView nome_citta;

	Intent intent;
	ProgressDialog progr_dialog;

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) {

			case SWITCH_BACK:
				builder.setMessage(getString(R.string.richiesta_inoltrata));
				builder.setCancelable(false);
				// Confirming the "request forwarded" message opens HomeActivity; the dialog can't
				// be cancelled, so this button is the only way out.
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(getApplicationContext(), HomeActivity.class));
							}
						});
				dialog = builder.create();
				break;

			case SWITCH_CAMPO_VUOTO:
				builder.setMessage(getString(R.string.campi_obbligatori));
				builder.setCancelable(false);
				// The empty handler is enough, because the positive button closes the dialog on
				// its own.
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

							}
						});
				dialog = builder.create();
				break;
		}

		return dialog;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ricerca_locali);
		// Keeps the keyboard hidden on entry, so the name field doesn't open it before the user
		// taps it.
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(" ");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The toolbar's up arrow behaves like the system back button.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		getSupportActionBar().setTitle(getString(R.string.trova_locali));


		// IDA comes from stored preferences, while the label id is fixed in resources.
		ida=Utils.getPref("IDA",getApplicationContext());
		ide=getResources().getString(R.string.id_etichetta);



		nr_locali = 0;
		nr_uffici = 0;
		nr_appartamenti = 0;




		ETcampo1=(EditText)findViewById(R.id.RCNome);


		TWtestoCampo1 = (TextView)findViewById(R.id.testoCampo1);

		TWtestoCampo4= (TextView)findViewById(R.id.testoCampo4);
		TWtestoCampo5= (TextView)findViewById(R.id.testoCampo5);
		TWtestoSpinner1= (TextView)findViewById(R.id.testoComune);
		TWtestoSpinner2= (TextView)findViewById(R.id.testoLocalita);
		nome_citta = (TextView) findViewById(R.id.nome_citta);
		header_francising = (RelativeLayout) findViewById(R.id.header_francising);
		// Must follow the findViewById calls for nome_citta and header_francising, which
		// aggiornaCitta styles.
		aggiornaCitta();

		spinner = (Spinner) findViewById(R.id.testSpinner);
		spinner2 = (Spinner) findViewById(R.id.testSpinner2);


		spinnerComuni = (Spinner) findViewById(R.id.comuniSpinner);
		spinnerLocalita = (Spinner) findViewById(R.id.localitaSpinner);

		// All four spinners start disabled; each is enabled only once its reply contains data.
		spinner.setEnabled(false);
		spinner2.setEnabled(false);


		spinnerComuni.setEnabled(false);
		spinnerLocalita.setEnabled(false);

		// Before Lollipop, the spinners and their popups get an explicit background drawable.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			spinner.setPopupBackgroundResource(R.drawable.spinner_background);
			spinner.setBackgroundResource(R.drawable.spinner_background);

			spinner2.setPopupBackgroundResource(R.drawable.spinner_background);
			spinner2.setBackgroundResource(R.drawable.spinner_background);


			spinnerComuni.setPopupBackgroundResource(R.drawable.spinner_background);
			spinnerComuni.setBackgroundResource(R.drawable.spinner_background);

			spinnerLocalita.setPopupBackgroundResource(R.drawable.spinner_background);
			spinnerLocalita.setBackgroundResource(R.drawable.spinner_background);
		}

		urlComuni = getResources().getString(R.string.link_get_tipologie);
        // When the UTILIZZO_DISTRETTI preference is "1", the first location spinner lists
        // districts, and a different idt is requested than for the comune list.
        if(Utils.getPref("UTILIZZO_DISTRETTI",getApplicationContext()).equalsIgnoreCase("1")){
            idt1 = "6";
        }else{
            idt1 = "4";
        }

		nameValuePairsComuni = new ArrayList<NameValuePair>();
		// idt1 is copied into the request here, so the reassignments at the later idt1 assignments
		// don't change this request.
		nameValuePairsComuni.add(new BasicNameValuePair("idt", "" + idt1));
		nameValuePairsComuni.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Any exception is swallowed, so a failed call leaves jsonComuni null and
					// onPostExecute reports a connection error.
					jsonComuni = JSONfunctions.getJSONfromURL(urlComuni, nameValuePairsComuni);
				} catch (Exception e) {

				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (jsonComuni == null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.errore_connessione),
							Toast.LENGTH_SHORT).show();


					// With no data the form can't be filled in, so the activity closes after the
					// toast.
					finish();
				} else {
					try {
						JSONArray tipologie = jsonComuni.getJSONArray("tip");
						int lunghezza_json = tipologie.length();

						//HashMap con chiave-valore --> tipologia - idT
						mappaComuni = new HashMap<String,String>();

						ArrayList<String> arr = new ArrayList<String>();
						// An empty list gets no "any" entry and leaves spinnerComuni disabled.
						if(lunghezza_json>0) {

							arr.add(getString(R.string.qualsiasi));
							mappaComuni.put(getString(R.string.qualsiasi),"0");
							spinnerComuni.setEnabled(true);
							spinnerLocalita.setEnabled(false);

						}
						for (int i = 0; i < lunghezza_json; i++) {
							JSONObject e = tipologie.getJSONObject(i);

							// org.json's getString throws when a key is missing, so an incomplete
							// entry ends in the catch below and closes the screen.
							if(e.getString("ID_TIPOLOGIA")==null || e.getString("NOME")==null)
							{

							} else {
								arr.add(e.getString("NOME"));
								mappaComuni.put(e.getString("NOME"), e.getString("ID_TIPOLOGIA"));

							}
						}

						adapter = new ArrayAdapter<String>(FiltraProdotti.this,
								android.R.layout.simple_spinner_item, arr);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinnerComuni.setAdapter(adapter);
						spinnerComuni.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

							// The spinner also reports its first entry once the adapter is set, so
							// idComune starts as "0" ("any") and the second spinner is loaded
							// again for it.
							public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,long id) {

								String selected = (String) parent.getItemAtPosition(pos);
								idComune = mappaComuni.get(selected);
								String id_scelto;
								// Same flag as above: in district mode the dependent list is
								// comuni, otherwise località, each with its own idt.
								if(Utils.getPref("UTILIZZO_DISTRETTI",getApplicationContext()).equalsIgnoreCase("1")){
									id_scelto = "5";
								}else{
									id_scelto = "3";
								}
								caricaElementiSecondoSpinner(id_scelto);
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});



					} catch (Exception e) {
						Log.e("log_tag", "Error parsing data " + e.toString());
						Toast.makeText(getApplicationContext(), "Errore parsing data",
								Toast.LENGTH_SHORT).show();

						finish();
					}

				}
			}

		}.execute();

        // Initial load of the dependent spinner before any comune is picked; idt1 can be reused
        // safely because nameValuePairsComuni already holds its own copy.
        if(Utils.getPref("UTILIZZO_DISTRETTI",getApplicationContext()).equalsIgnoreCase("1")){
            idt1 = "5";
        }else{
            idt1 = "3";
        }
		caricaElementiSecondoSpinner(idt1);


		/////////Inizio EditText///////////

		ETcampo1.addTextChangedListener(new TextWatcher() {
			// campo1s tracks the field after every edit, so the button sends the latest text; it
			// stays null if the user never types.
			public void afterTextChanged(Editable s) {

				campo1s=ETcampo1.getText().toString();


			}
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});




		//////Fine EditText///////////////



		/////INIZIO ETICHETTE:


		url_e = getResources().getString(R.string.link_setup_etichette);

		nameValuePairs1 = new ArrayList<NameValuePair>();
		nameValuePairs1.add(new BasicNameValuePair("ida", "" + ida));
		nameValuePairs1.add(new BasicNameValuePair("ide", "" + ide));


		// Fixed labels for the three form fields above the spinners.
		TWtestoCampo1.setText(getString(R.string.nome1));
		TWtestoCampo1.setVisibility(View.VISIBLE);

		TWtestoCampo4.setText(getString(R.string.tipo_locale));
		TWtestoCampo4.setVisibility(View.VISIBLE);

		spinner.setVisibility(View.VISIBLE);

		TWtestoCampo5.setText(getString(R.string.stile_cucina));
		TWtestoCampo5.setVisibility(View.VISIBLE);


		spinner2.setVisibility(View.VISIBLE);
        // The location labels follow the district flag: district then comune, or comune then
        // località.
        if(Utils.getPref("UTILIZZO_DISTRETTI",getApplicationContext()).equalsIgnoreCase("1")){
            TWtestoSpinner1.setText(getString(R.string.distretto));
            TWtestoSpinner2.setText(getString(R.string.comune1));
        }else {
            TWtestoSpinner1.setText(getString(R.string.comune1));
            TWtestoSpinner2.setText(getString(R.string.localita));
        }
		TWtestoSpinner1.setVisibility(View.VISIBLE);
		TWtestoSpinner2.setVisibility(View.VISIBLE);

		url = getResources().getString(R.string.link_get_tipologie);
		// The first category spinner is filled from idt "1".
		idt1 = "1";

		nameValuePairs2 = new ArrayList<NameValuePair>();
		nameValuePairs2.add(new BasicNameValuePair("idt", "" + idt1));
		nameValuePairs2.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));


		//Prende le tipologie del primo spinner
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Reads the url field when the task runs; url is assigned again below before
					// the second task, but with the same resource string.
					json = JSONfunctions.getJSONfromURL(url, nameValuePairs2);

				} catch (Exception e) {

				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (json == null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.errore_connessione),
							Toast.LENGTH_SHORT).show();


					finish();
				} else {
					try {
						JSONArray tipologie = json.getJSONArray("tip");
						int lunghezza_json = tipologie.length();

						//HashMap con chiave-valore --> tipologia - idT
						mappaTip = new HashMap<String,String>();

						ArrayList<String> arr = new ArrayList<String>();
						// The "any" entry (id "0") is added only when the server returned at least
						// one category.
						if(lunghezza_json>0) {

							arr.add(getString(R.string.qualsiasi));
							mappaTip.put(getString(R.string.qualsiasi),"0");
							spinner.setEnabled(true);

						}
						for (int i = 0; i < lunghezza_json; i++) {
							JSONObject e = tipologie.getJSONObject(i);

							if(e.getString("ID_TIPOLOGIA")==null || e.getString("NOME")==null)
							{

							} else {
								arr.add(e.getString("NOME"));
								mappaTip.put(e.getString("NOME"), e.getString("ID_TIPOLOGIA"));

							}
						}

						adapter = new ArrayAdapter<String>(FiltraProdotti.this,
								android.R.layout.simple_spinner_item, arr);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner.setAdapter(adapter);
						spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

							public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,long id) {

								String selected = (String) parent.getItemAtPosition(pos);
								// Stores the chosen category id; choosing "any" gives "0", not
								// null, so the extra is still sent.
								campo4s = mappaTip.get(selected);

							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});



					} catch (Exception e) {
						Log.e("log_tag", "Error parsing data " + e.toString());
						Toast.makeText(getApplicationContext(), "Errore parsing data",
								Toast.LENGTH_SHORT).show();

						finish();
					}

				}
			}

		}.execute();

		///////////FINE ETICHETTE//////////




		////Spinner-Tipologie://////

		//Prende le tipologie del secondo spinner

		url = getResources().getString(R.string.link_get_tipologie);
		// The second category spinner uses idt "2" and its own fields (json2, mappaTip2,
		// adapter2), separate from the first.
		idt2 = "2";

		nameValuePairs3 = new ArrayList<NameValuePair>();
		nameValuePairs3.add(new BasicNameValuePair("idt", "" + idt2));
		nameValuePairs3.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					json2 = JSONfunctions.getJSONfromURL(url, nameValuePairs3);

				} catch (Exception e) {

				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (json2 == null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.errore_connessione),
							Toast.LENGTH_SHORT).show();


					finish();
				} else {
					try {
						JSONArray tipologie = json2.getJSONArray("tip");
						int lunghezza_json = tipologie.length();

						//HashMap con chiave-valore --> tipologia - idT
						mappaTip2 = new HashMap<String,String>();

						ArrayList<String> arr2 = new ArrayList<String>();
						if(lunghezza_json>0) {

							arr2.add(getString(R.string.qualsiasi));
							mappaTip2.put(getString(R.string.qualsiasi),"0");
							spinner2.setEnabled(true);

						}

						for (int i = 0; i < lunghezza_json; i++) {
							JSONObject e = tipologie.getJSONObject(i);

							if(e.getString("ID_TIPOLOGIA")==null || e.getString("NOME")==null)
							{

							} else {
								arr2.add(e.getString("NOME"));
								mappaTip2.put(e.getString("NOME"), e.getString("ID_TIPOLOGIA"));

							}
						}

						adapter2 = new ArrayAdapter<String>(FiltraProdotti.this,
								android.R.layout.simple_spinner_item, arr2);
						adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner2.setAdapter(adapter2);
						spinner2.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

							public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,long id) {

								String selected = (String) parent.getItemAtPosition(pos);
								// Same pattern as the first spinner: the label maps back to its id
								// through mappaTip2.
								campo5s = mappaTip2.get(selected);

							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});



					} catch (Exception e) {
						Log.e("log_tag", "Error parsing data " + e.toString());
						Toast.makeText(getApplicationContext(), "Errore parsing data",
								Toast.LENGTH_SHORT).show();

						finish();
					}

				}
			}

		}.execute();


        //////////////FINE////////////

		btn=(Button)findViewById(R.id.RCButton);

		// Collects the stored choices and opens the result list.
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Logs each non-null choice before the intent is built.
				if(campo1s!=null) Log.d("campo1s",campo1s);
                if(campo2s!=null)Log.d("campo2s",campo2s);
                if(campo3s!=null)Log.d("campo3s",campo3s);
                if(campo4s!=null)Log.d("campo4s",campo4s);
                if(campo5s!=null)Log.d("campo5s",campo5s);
                if(idLocalita!=null)Log.d("idLocalita",idLocalita);
                if(idComune!=null)Log.d("idComune",idComune);
				try {
					Intent intent = new Intent(getApplicationContext(),ListaLocaliENews.class);
					Log.d("HERE___Bundle00:","ok");
					// Utils.LOCALI tells the list screen what kind of list to show.
					intent.putExtra("tipologia_lista", Utils.LOCALI);
					Log.d("HERE___Bundle01:", "ok");
                    // Extras are added only for non-null values, so the receiving screen must cope
                    // with absent keys, for example when the user never typed a name.
                    if(campo1s!=null) intent.putExtra("campo1s",campo1s);
                    if(campo2s!=null)intent.putExtra("campo2s",campo3s);
                    if(campo3s!=null)intent.putExtra("campo3s",campo2s);
                    if(campo4s!=null)intent.putExtra("campo4s",campo4s);
                    if(campo5s!=null)intent.putExtra("campo5s",campo5s);
                    if(idLocalita!=null)intent.putExtra("idLocalita",idLocalita);
                    if(idComune!=null)intent.putExtra("idComune",idComune);
					// Any exception while building or starting the intent is caught and dropped,
					// so the tap then does nothing.
					startActivity(intent);

				} catch (Exception e) {
				}
			}

		});



    }


	@Override
	protected void onDestroy() {
		// Each cursor and the helper is closed only if it was created, so a screen that never
		// opened them ends without error.
		if(c!=null){
			c.close();
		}
		if(cursorContratti!=null){
			cursorContratti.close();
		}
		if(databaseHelper!=null){
			databaseHelper.close();
		}
		super.onDestroy();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {



	}


	/**
	 * Converte una stringa nell'oggetto corrispondente nel tab "R"
	 *
	 * @param aString :
	 *            nome della risorsa da trovare
	 * @return String : oggetto corrispondente al nome inviato come parametro
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string",
				packageName);
		return getString(resId);
	}


	/**
	 * Styles the city header from the NOME and COLORE preferences: a custom asset font, a fixed
	 * amber text color with a dark shadow, and the name in upper case.
	 */
	public void aggiornaCitta() {

		Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");

		nome_citta.setTypeface(font);

		Log.d("NOME: ", Utils.getPref("NOME", getApplicationContext()));

		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// any other text, so the COLORE preference must hold a valid color.
		header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE", getApplicationContext())));
		nome_citta.setTextColor(Color.parseColor("#EDA825"));
		nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);
		nome_citta.setText(Utils.getPref("NOME", getApplicationContext()).toUpperCase());

	}


	/**
	 * Requests the second location list for the given idt, filtered by the idComune current at
	 * call time, and rebuilds spinnerLocalita from the reply.
	 */
	public void caricaElementiSecondoSpinner(String scelta){
		urlLocalita = getResources().getString(R.string.link_get_tipologie);
		// Overwrites the shared idt1, so code that runs later and reads idt1 sees this value.
		idt1 = scelta;

		nameValuePairsLocalita = new ArrayList<NameValuePair>();
		nameValuePairsLocalita.add(new BasicNameValuePair("idt", "" + idt1));
		nameValuePairsLocalita.add(new BasicNameValuePair("idts", Utils.getPref("IDTS", getApplicationContext())));
		// The comune filter goes in as "idc"; after an "any" choice it is "0".
		nameValuePairsLocalita.add(new BasicNameValuePair("idc", "" + idComune));
		//quando l'utente ha selezionato il comune il secondo spinner si riempie con le relative voci

		Log.d("caricaLocalita", urlLocalita + nameValuePairsLocalita);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// The request list and URL are fields, so a call made while a previous task is
					// still running replaces the values that task reads.
					jsonLocalita = JSONfunctions.getJSONfromURL(urlLocalita, nameValuePairsLocalita);
				} catch (Exception e) {

				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (jsonLocalita == null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.errore_connessione),
							Toast.LENGTH_SHORT).show();


					// As with the other lists, a missing reply closes the whole screen, not just
					// this spinner.
					finish();
				} else {
					try {
						JSONArray tipologie = jsonLocalita.getJSONArray("tip");
						int lunghezza_json = tipologie.length();

						//HashMap con chiave-valore --> tipologia - idT
						mappaLocalita = new HashMap<String,String>();

						ArrayList<String> arr = new ArrayList<String>();

						// Unlike the other lists, "any" is always added and the spinner always
						// enabled, so an empty reply still leaves one selectable entry mapped to
						// "0".
						arr.add(getString(R.string.qualsiasi));
						mappaLocalita.put(getString(R.string.qualsiasi), "0");
						spinnerLocalita.setEnabled(true);


						for (int i = 0; i < lunghezza_json; i++) {
							JSONObject e = tipologie.getJSONObject(i);

							if(e.getString("ID_TIPOLOGIA")==null || e.getString("NOME")==null)
							{

							} else {
								arr.add(e.getString("NOME"));
								mappaLocalita.put(e.getString("NOME"), e.getString("ID_TIPOLOGIA"));

							}
						}

						// Reuses the adapter field that also held the comuni adapter;
						// spinnerComuni keeps its own reference, so replacing the field doesn't
						// change it.
						adapter = new ArrayAdapter<String>(FiltraProdotti.this,
								android.R.layout.simple_spinner_item, arr);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						// A new adapter puts the spinner back at its first entry, so after each
						// comune change idLocalita is reset to "0" once the first entry is
						// reported.
						spinnerLocalita.setAdapter(adapter);
						spinnerLocalita.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

							public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,long id) {

								String selected = (String) parent.getItemAtPosition(pos);
								// The chosen località (or comune in district mode) id is forwarded
								// as "idLocalita" by the button.
								idLocalita = mappaLocalita.get(selected);

							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});



					} catch (Exception e) {
						Log.e("log_tag", "Error parsing data " + e.toString());
						Toast.makeText(getApplicationContext(), "Errore parsing data",
								Toast.LENGTH_SHORT).show();

						finish();
					}

				}
			}

		}.execute();
	}

}
