/*
 * Fetches a list of entries for one client from a server, each with a LINK and a NOME, and shows
 * them in a list whose rows open their link outside the app. onCreate reads id_cliente from the
 * launching intent's extras. An AsyncTask then fetches JSON in the background into the json field.
 * Its onPostExecute, back on the main thread, turns each element of the "lista" array into a row
 * map in mylist. The rows go to a LazyAdapter on the ListView. A tap stores the row in
 * riga_scelta, and a worker thread fires an ACTION_VIEW intent for its link under a progress
 * dialog.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import altetix.aecgenova.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListaPagine extends Activity {

    DatabaseHelper dbh;
    int num_annunci = 0;
    ArrayList<HashMap<String, String>> mylist;
    LazyAdapter adapter;
    ProgressDialog progr_dialog;
    JSONObject json;
    String url;
    Intent intent;
    String id_cliente;
    String id_comune;
    int id_tipologia;
    String id_zona;
    int id_contratto;
    int tipologia_lista;
    int locali_da, locali_a, superf_da, superf_a, prezzo_da, prezzo_a;
    ListView list;
    ArrayList<NameValuePair> nameValuePairs;
    String str2;
    String stringa_preferiti;
    boolean mq_desc = true;
    boolean pr_desc = true;
    Comparator<HashMap<String, String>> cmp;

    HashMap<String, String> riga_scelta;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_pagine);
        // The endpoint comes from a string resource. id_cliente is assigned only when the intent
        // has extras, so without them it stays null.
        url = getString(R.string.link_lista_pagine);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.id_cliente = extras.getString("id_cliente");
        }
        Log.e("URL", url);
        Log.e("ID_CLIENTE", id_cliente);
        list = (ListView) findViewById(R.id.list);
        mylist = new ArrayList<HashMap<String, String>>();

        // This local final list is the one the anonymous task captures; it shadows the field of
        // the same name, which is not filled here.
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("id_cliente", id_cliente));

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The request sends only the id_cliente pair, off the main thread; a null result
                // is treated as a connection failure and closes the screen.
                json = JSONfunctions.getJSONfromURL(url, nameValuePairs);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (json == null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.errore_connessione), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {

                    try {

                        // The response must be an object holding a "lista" array. An element
                        // missing LINK or NOME makes getString throw, and the catch below reports
                        // a parsing error.
                        JSONArray pagine = json.getJSONArray("lista");

                        num_annunci = pagine.length();

                        for (int i = 0; i < num_annunci; i++) {

                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject e = pagine.getJSONObject(i);
                            map.put("link", e.getString("LINK"));
                            map.put("info", e.getString("NOME"));
                            // link_image is always an empty string here, so no row carries an
                            // image address.
                            map.put("link_image", "");

                            mylist.add(map);
                        }

                    } catch (Exception e) {
                        Log.e("log_tag", "Error parsing data " + e.toString());
                        Toast.makeText(getApplicationContext(), "Errore parsing data",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    adapter = new LazyAdapter(ListaPagine.this, mylist, 0);
                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent,
                                                final View view, final int position, long id) {
                            Log.e("ACCC", "onItemClick");

                            // The row map is kept in a field so the background thread below can
                            // read its "link" after this method returns.
                            riga_scelta = (HashMap) adapter.getItem(position);
                            Log.e("ACCC", "-" + url);
                            // The dialog has an empty title and indeterminate progress. The thread
                            // dismisses it whether or not startActivity succeeds.
                            progr_dialog = ProgressDialog.show(ListaPagine.this, "",
                                    getString(R.string.caricamento), true);
                            // Opens the selected page link in an external viewer
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // A malformed link or no activity able to handle the URI
                                        // throws inside the try. The empty catch swallows it, so
                                        // the dismiss call below still runs.
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(riga_scelta.get("link")));
                                        startActivity(i);
                                    } catch (Exception e) {
                                    }
                                    progr_dialog.dismiss();
                                }
                            }.start();
                        }
                    });

                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added gives an options menu with nothing in it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves any selection to default handling.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
