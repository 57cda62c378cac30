/*
 * Lets the user pick a city from a list fetched as JSON and stores the choice in preferences.
 * onCreate shows a modal loading dialog, sets up the toolbar and paints the header from the stored
 * city. It then runs a background task that downloads from the address in the link_scelta_citta
 * string. On the main thread the task turns each entry of the citta array into a map, binds the
 * list through LazyAdapter in the SCELTA_ALTRE_CITTA mode and sets the tap handler. A tap writes
 * the city fields to preferences, repaints the header and goes back.
 */
package altetix.aecgenova;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListaAltreCitta extends AppCompatActivity {

	ProgressDialog progressDialog;
	ProgressDialog progr_dialog;

	Intent intent;

	Comparator<HashMap<String, String>> cmp;
	DatabaseHelper dbh;

	String id_cliente;
	HashMap<String, String> riga_scelta;
	ListView list;
	LazyAdapter adapter;
	TextView nome_citta;
	String str2;

	RelativeLayout header_francising;

	int num_annunci = 0;
	/**
	 * Written by the background task and read in onPostExecute, which runs after it on the main
	 * thread; null there means the fetch failed or threw.
	 */
	JSONObject json;

	int id_tipologia;
	String id_zona;
	String id_comune;
	// range prezzo
	int prezzo_da;
	int prezzo_a;
	int superf_da;
	int superf_a;
	// range locali
	int locali_da;
	int locali_a;
	// tipologia
	int tipologia_lista;
	// id contratto
	int id_contratto;

	String stringa_preferiti;

	boolean mq_desc = true;
	boolean pr_desc = true;

	/**
	 * Shared with the adapter by reference, so rows added in onPostExecute reach the list once
	 * setAdapter is called after the loop.
	 */
	ArrayList<HashMap<String, String>> mylist;

	ArrayList<NameValuePair> nameValuePairs;

	
	String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_citta);

		
		
		// The modal dialog is shown before the request. Every outcome in the task below dismisses
		// it, and so does onDestroy when the screen goes first.
		progressDialog = ProgressDialog.show(this, "", "Loading...", true);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the
																// layout to
																// the toolbar
																// object
		setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with
										// setSupportActionBar() call
		getSupportActionBar().setTitle(" ");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		toolbar.setTitle(getString(R.string.altre_citta));

		url = getResources().getString(R.string.link_scelta_citta);
		Log.d("URL", url);
		
		list = (ListView) findViewById(R.id.list);

		// lista dati
		mylist = new ArrayList<HashMap<String, String>>();

		nome_citta = (TextView) findViewById(R.id.nome_citta);

		header_francising = (RelativeLayout) findViewById(R.id.header_francising);
		
		aggiornaCitta();


		// The adapter is built on the still-empty list; it reads the list size only when the list
		// view asks, after setAdapter below.
		adapter = new LazyAdapter(this, mylist, Utils.SCELTA_ALTRE_CITTA);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					json = JSONfunctions
							.getJSONfromURL(url, null);

				} catch (Exception e) {
					progressDialog.dismiss();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// No JSON means the request failed, so the dialog is closed, an error toast is
				// shown and the screen finishes.
				if (json == null) {
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.errore_connessione),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					try {
						// The response must hold a citta array whose entries have all six
						// upper-case keys; getString throws on a missing one, and the catch below
						// then closes the screen.
						JSONArray citta = json.getJSONArray("citta");
						num_annunci = citta.length();
						
						progressDialog.dismiss();
						
						// looping through all cities
						for (int i = 0; i < num_annunci; i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject c = citta.getJSONObject(i);
							map.put("ida", c.getString("IDA"));
							map.put("idts", c.getString("IDTS"));
							map.put("nome", c.getString("NOME"));
							map.put("colore", c.getString("COLORE"));
							
							map.put("uri", c.getString("URI"));
							map.put("utilizzo_distretti", c.getString("UTILIZZO_DISTRETTI"));
						
							mylist.add(map);

						}
					} catch (Exception e) {
						progressDialog.dismiss();
						Log.e("log_tag", "Error parsing data " + e.toString());
						Toast.makeText(getApplicationContext(),
								"Errore parsing data", Toast.LENGTH_SHORT)
								.show();
						finish();
					}

					list.setAdapter(adapter);
		
			

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long arg3) {
						Log.e("ACCC", "onItemClick");

						// The map comes from mylist at the tapped position, since getItem returns
						// the list entry itself.
						riga_scelta = (HashMap<String, String>) adapter
								.getItem(position);

					
						Log.e("ACCC", "idts:" + riga_scelta.get("nome"));

						// Each field is saved under its own key, together with FIRSTTIME set to
						// "0", so later reads such as aggiornaCitta see the new city.
						Utils.putPref("IDA", riga_scelta.get("ida"), getApplicationContext());
						Utils.putPref("NOME", riga_scelta.get("nome"), getApplicationContext());
						Utils.putPref("IDTS", riga_scelta.get("idts"), getApplicationContext());
						Utils.putPref("COLORE", riga_scelta.get("colore"), getApplicationContext());
						Utils.putPref("URI", riga_scelta.get("uri"), getApplicationContext());
						Utils.putPref("FIRSTTIME", "0", getApplicationContext());
						Utils.putPref("UTILIZZO_DISTRETTI", riga_scelta.get("utilizzo_distretti"), getApplicationContext());
						
						// Repaints the header from the values just stored, before the screen
						// closes.
						aggiornaCitta();
						
						onBackPressed();
				
					}
				});
			}

			}

		}.execute();

	}

	public void aggiornaCitta(){
		// The font is loaded from assets on each call. COLORE must be a colour string that
		// Color.parseColor accepts and NOME must be set, or these calls throw; the first call,
		// from onCreate, relies on a city already being stored.
		Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
		nome_citta.setTypeface(font);
		header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE", getApplicationContext())));
		
		// rendo l'effetto shadow
		nome_citta.setTextColor(Color.parseColor("#EDA825"));
		nome_citta.setShadowLayer(2f, 0f, 1f, Color.BLACK);
		nome_citta.setText(Utils.getPref("NOME", getApplicationContext()).toUpperCase());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Returns false for every item, leaving it to default handling; the up arrow goes through the
	 * toolbar listener set in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is no longer showing has no effect, so this call also runs
		// after the task has closed it.
		progressDialog.dismiss();
		super.onDestroy();

	}

}
