/*
 * Shows a contact form about a venue and posts the filled-in request to a server. onCreate reads
 * the venue's mail, name, id and an optional news id from the launching Intent. It styles the
 * header from saved preferences and wires a date/time picker dialog. It also attaches text
 * watchers that copy each field into a String field, set to null while the text fails its check.
 * The send button rechecks those fields plus the privacy box, then posts name-value pairs on an
 * AsyncTask. The task reads the "res_mail" answer and shows either a confirmation dialog that
 * leads back to HomeActivity or an error toast.
 */
package altetix.aecgenova;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FormContattiLocale extends AppCompatActivity
{
	Spinner RCCategoria;
	
	TextView nome_citta;
	RelativeLayout header_francising;

	/**
	 * Dialog id shown once the server reports the mail as sent; its OK button opens HomeActivity.
	 */
	private final static int SWITCH_BACK=15;

	TextView TWZona;

	TextView TWcomune;
	TextView TWtipologiaImmobile;
	TextView TWprezzo;
	TextView TWmq;
	TextView TWTRSottoRicerca;
	TextView TWTRCerca;
	public static final int TIPOLOGIA_COMUNI=10;
	public static final int TIPOLOGIA_ZONE=4;
	public static final int TIPOLOGIA_SUPERFICIE=3;
	public static final int TIPOLOGIA_LOCALI=2;
	public static final int TIPOLOGIA_PREZZO=1;
	/**
	 * Dialog id shown when the send button finds a required field missing or invalid.
	 */
	public static final int SWITCH_CAMPO_VUOTO=7;
	private static final int SWITCH_TIPOLOGIE=1;
	Spinner SPlocali;
	Spinner SPservizi;
	String stringa_servizi;
	String stringa_locali;
	String stringa_mq;
	String stringa_prezzo;
	String stringa_prezzo_a;
	String stringa_superf_a;
	String stringa_comune;
	String stringa_id_comune;
	String stringa_id_zona;

	Spinner RCContratto;
	
	EditText ETnome;
	EditText ETcognome;
	EditText ETmail;
	EditText ETdescrizione;
	EditText ETtelefono;
	EditText ETpersone;
	Button btn;
	AlertDialog alertDialog3;
	
	CheckBox privacy_selez;
	
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * null there is reported as a connection error.
	 */
	JSONObject json ;
	
	String web ;	
	/**
	 * Holds the field text only while it passes its watcher's check, otherwise null; being a
	 * field, it starts null, so a field never typed in counts as missing.
	 */
	String nome;
	String cognome;
	String mail;
	String telefono;
	/**
	 * Optional people count, kept without any check and sent only when non-null.
	 */
	String persone;
	String data;
	String descrizione;
	String email;
	String tipo_contratto;
	int tipo_categoria;
	
	ProgressDialog progressDialog;
	int prezzo_da;
	int prezzo_a;
	int superf_da;
	int superf_a;
	int id_provincia;
	int id_contratto;
	int id_tipologia;
	int nr_locali;
	int nr_servizi;
	/**
	 * Reset to true on each click and cleared by every failed check, so one bad field blocks the
	 * send.
	 */
	Boolean form_completato;
	Intent intent;
	int tipo_richiesta;
	String char_tipo_richiesta;
	int numero_di_elementi;
	String localita;
	String mail_locale;
	/**
	 * Sent as "idl" through string concatenation, so a missing extra is sent as the text "null".
	 */
	String id_locale;
	String id_news;
	String nome_locale;
	String str2;
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Managed-dialog callback: showDialog builds each id's dialog once through here and reuses
		// it afterwards; ids other than the two cases get null.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			switch(id)
			{
			case SWITCH_CAMPO_VUOTO:
				
				 builder.setMessage(this.getString(R.string.campi_obbligatori));
				 builder.setCancelable(false);
				 builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								
								
								}
							});
				 
				 
				dialog = builder.create();
				break;
				
			case SWITCH_BACK:
					
					 builder.setMessage(this.getString(R.string.richiesta_inoltrata));
					 builder.setCancelable(false);
					 builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									
									
									// Opens the home screen without finishing this activity.
									startActivity(new Intent(getApplicationContext(), HomeActivity.class));
									}
								});
					 
					 
					dialog = builder.create();
					break;		
			}


		return dialog;

			
	}
	
    /**
     * setContentView must run before any findViewById, and the Intent extras replace the empty
     * defaults set just below.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_contatti_locale);
        // Empty defaults apply only when no extras arrive; with extras, absent keys make
        // Bundle.getString return null.
        this.mail_locale = "";
        this.nome_locale = "";
        
    	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.contatti));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
               // The toolbar arrow behaves exactly like the system back key.
               FormContattiLocale.this.onBackPressed();
            }
        });
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
		{
        	Log.d("mail_locale",""+extras.getString("mail_locale"));
        	Log.d("nome_locale",""+extras.getString("nome_locale"));
        	Log.d("id_locale",""+extras.getString("id_locale"));
        	Log.d("id_news",""+extras.getString("id_news"));
        	
			this.mail_locale = extras.getString("mail_locale");
			this.nome_locale = extras.getString("nome_locale");
			this.id_locale = extras.getString("id_locale");
			this.id_news = extras.getString("id_news");
		}
        

        
        
        // nascondi tastiera all'inizio
      	getWindow().setSoftInputMode(
      	          WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      	
      	// Both header views must be found before aggiornaCitta, which styles them.
      	nome_citta = (TextView)findViewById(R.id.nome_citta);
      	header_francising = (RelativeLayout)findViewById(R.id.header_francising);
        
      	aggiornaCitta();
      	
      // prendo la data e ora
      	final EditText mPickDate = (EditText) findViewById(R.id.pickDate);
      	
      	
      	
  		// The picker view is inflated once and kept inside alertDialog3, so each reopening shows
  		// the last chosen date and time.
  		View dialogView = View.inflate(this,
  				R.layout.date_time_picker, null);

  		final DatePicker datePicker = (DatePicker) dialogView
  				.findViewById(R.id.date_picker);

  		
  		final TimePicker timePicker = (TimePicker) dialogView
  				.findViewById(R.id.time_picker);
  		// 24-hour mode matches the zero-padded hour written into the field.
  		timePicker.setIs24HourView(true);
  		
  		alertDialog3 = new AlertDialog.Builder(this).create();
  		dialogView.findViewById(R.id.date_time_set).setOnClickListener(
  				new View.OnClickListener() {
  					public void onClick(View view) {

  						// Builds "dd/MM/yyyy HH:mm"; DatePicker months are zero-based, hence the
  						// +1. For example, day 5, month index 2, hour 9, minute 7 give "05/03/"
  						// plus the four-digit year, then " 09:07".
  						mPickDate.setText(new StringBuilder()
  								.append(String.format("%02d",datePicker.getDayOfMonth())).append("/")
  								.append(String.format("%02d",(datePicker.getMonth() + 1))).append("/")
  								.append(String.format("%04d",datePicker.getYear())).append(" ")
  								.append(String.format("%02d",timePicker.getCurrentHour())).append(":")
  								.append(String.format("%02d",timePicker.getCurrentMinute())).append(""));

  						
  						alertDialog3.dismiss();
  					}
  				});
  		alertDialog3.setView(dialogView); 
  		
      	
      	ETnome =(EditText)findViewById(R.id.RCNome);
  	    ETcognome =(EditText)findViewById(R.id.RCCognome);
  	    ETmail =(EditText)findViewById(R.id.RCEmail);
  	    ETdescrizione =(EditText)findViewById(R.id.RCDescrizione);
  	    ETtelefono	=(EditText)findViewById(R.id.RCTelefono);
  	    ETpersone	=(EditText)findViewById(R.id.RCNumPersone);

 	    // Same view as mPickDate; a tap opens the picker dialog rather than relying on typing.
 	    EditText pickBtn = (EditText) findViewById(R.id.pickDate);
 		// OnclickListener al pickerBtn
 		pickBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 				alertDialog3.show();
 				
 			}
 		});
      	
  	    
 	   privacy_selez =(CheckBox)findViewById(R.id.RCAutorizzo);
 	   // Starts unchecked so consent has to be given again on every visit.
 	   privacy_selez.setChecked(false);
  	    
  	    
        ETnome =(EditText)findViewById(R.id.RCNome);
  	    ETcognome =(EditText)findViewById(R.id.RCCognome);
  	    ETmail =(EditText)findViewById(R.id.RCEmail);
  	    ETtelefono	=(EditText)findViewById(R.id.RCTelefono);
  	    ETpersone	=(EditText)findViewById(R.id.RCNumPersone);
  	    ETdescrizione=(EditText)findViewById(R.id.RCDescrizione);
  	    
  	    
  	   
  	    ETmail.addTextChangedListener(new TextWatcher() {

  	    	
  			public void afterTextChanged(Editable mail_new) {
  				
  				String emailPatternString = ".+@.+\\.[a-z]+";
  				Pattern emailPattern = Pattern.compile(emailPatternString);
  				mail = ETmail.getText().toString();
  				Matcher matcher1 = emailPattern.matcher(mail);

  				if (!matcher1.matches()) 
  				{
  					// Nulling the copy is what makes the send button report the mail as missing.
  					mail=null;
  					ETmail.setError(getString(R.string.error_mail));
  				} 
  				else 
  				{
  					ETmail.setError(null);
  				}

  			}

  			

  			public void beforeTextChanged(CharSequence s, int start, int count,
  					int after) {

  			}

  			
  			public void onTextChanged(CharSequence s, int start, int before,
  					int count) {

  				
  			}

  		});
  	    
  	   ETnome.addTextChangedListener(new TextWatcher() {

  			
  			public void afterTextChanged(Editable Text_Nome) {

  				nome = ETnome.getText().toString();
  				


  				// Rejects empty text and single characters; two or more characters pass.
  				if (TextUtils.isEmpty(nome) || nome.length()<2) 
  				{
  					ETnome.setError(getString(R.string.error_data));
  					nome=null;
  				} 
  				else
  				{
  					ETnome.setError(null);
  					
  				}

  			}

  		

  			public void beforeTextChanged(CharSequence s, int start, int count,
  					int after) {

  			}

  			
  			public void onTextChanged(CharSequence s, int start, int before,
  					int count) {

  				
  			}

  		});
  		
  		
  		
  		
  	 ETcognome.addTextChangedListener(new TextWatcher() {

  			
  			public void afterTextChanged(Editable Text_Cognome) {
  				
  				cognome = ETcognome.getText().toString();

  				if (TextUtils.isEmpty(cognome) || cognome.length()<2) 
  				{
  					ETcognome.setError(getString(R.string.error_data));
  					cognome=null;
  				} 
  				else 
  				{
  					ETcognome.setError(null);
  				}
  				
  				

  			}

  		

  			public void beforeTextChanged(CharSequence s, int start, int count,
  					int after) {

  			}

  			
  			public void onTextChanged(CharSequence s, int start, int before,
  					int count) {

  				
  			}

  		});
  	
  	ETdescrizione.addTextChangedListener(new TextWatcher() {

  			
  			public void afterTextChanged(Editable Text_Descrizione) {
  				
  				descrizione = ETdescrizione.getText().toString();

  				// Same two-character minimum as the name, with a description-specific error text.
  				if (TextUtils.isEmpty(descrizione) || descrizione.length()<2) 
  				{
  					ETdescrizione.setError(getString(R.string.error_description));
  					descrizione=null;
  				} 
  				else 
  				{
  					ETdescrizione.setError(null);
  				}
  				
  				

  			}

  		

  			public void beforeTextChanged(CharSequence s, int start, int count,
  					int after) {

  			}

  			
  			public void onTextChanged(CharSequence s, int start, int before,
  					int count) {

  				
  			}

  		});
  	  
  	ETtelefono.addTextChangedListener(new TextWatcher() {

  		
  		public void afterTextChanged(Editable Text_telefono) {

  			telefono = ETtelefono.getText().toString();

  			// Only length is checked, so any two characters count as a phone number.
  			if (TextUtils.isEmpty(telefono) || telefono.length()<2) 
  			{
  				ETtelefono.setError(getString(R.string.error_data));
  				telefono=null;
  			} 
  			else 
  			{
  				ETtelefono.setError(null);
  			}
  			

  		}

  	

  		public void beforeTextChanged(CharSequence s, int start, int count,
  				int after) {

  		}

  		
  		public void onTextChanged(CharSequence s, int start, int before,
  				int count) {

  			
  		}

  	});
  	
 // Starts null so an untouched people field is left out of the request. Once edited, even back to
 // empty, an empty string is sent.
 persone=null;
  ETpersone.addTextChangedListener(new TextWatcher() {

		
		public void afterTextChanged(Editable Text_persone) {
			
			persone = ETpersone.getText().toString();

			

		}


		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			
		}

	});
  	
  	  	
  	btn= (Button)findViewById(R.id.RCButton);
  	
  	
  	
    btn.setOnClickListener(new View.OnClickListener() {
		
		
		public void onClick(View view) 
		{
			
			

	  		// Every check below runs independently, so all failing fields get their error marker
	  		// in a single click.
	  		form_completato=true;

	  		if (mail==null)
	  		{
	  			ETmail.setError(getString(R.string.error_campo_obbligatorio));
	  			form_completato=false;

	  		}
	  		
	  		if (nome==null)
	  		{
	  			ETnome.setError(getString(R.string.error_campo_obbligatorio));
	  			form_completato=false;

	  		}
	  		if (cognome==null)
	  		{
	  			ETcognome.setError(getString(R.string.error_campo_obbligatorio));
	  			form_completato=false;

	  		}
	  			
	  		if (telefono==null)
	  		{
	  			ETtelefono.setError(getString(R.string.error_campo_obbligatorio));
	  			form_completato=false;

	  		}
	  	
	  			  			
	  		if (descrizione==null)
	  		{
	  			ETdescrizione.setError(getString(R.string.error_campo_obbligatorio));
	  			form_completato=false;

	  		}
	  			
	  			  			
	  		// Takes whatever the date field shows; if the picker was never used this is an empty
	  		// string rather than null, and it is still sent as "data".
	  		if (mPickDate.getText()!=null )
	  		{
	  			data = mPickDate.getText().toString();
	  		}
	  		else
	  		{
	  			data = null;
	  		}
	  		if (!privacy_selez.isChecked())
	  		{
	  			// The error appears on the checkbox itself, next to the consent text.
	  			privacy_selez.setError(getString(R.string.error_privacy));
	  			form_completato=false;

	  		}
	  		
			
	  		if (!form_completato)
	  		{
	  			Log.e("URL","non ok");
	  			showDialog(SWITCH_CAMPO_VUOTO);
	  			
	  		}
	  		else
	  		{
	  			
	  		  // Indeterminate and blocking while the request runs; both outcome paths in
	  		  // onPostExecute dismiss it.
	  		  progressDialog = ProgressDialog.show(FormContattiLocale.this, "", "Loading...", true);
	  			
				Log.e("URL","ok");
		    	// The endpoint address comes from a string resource, not from code.
		    	final String url = getResources().getString(R.string.link_richiesta);	
		    	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	
		    	nameValuePairs.add(new BasicNameValuePair("nome",nome));	
		    	
		    	nameValuePairs.add(new BasicNameValuePair("cognome",cognome));
		    	
		    	nameValuePairs.add(new BasicNameValuePair("email",mail));
		    	
		    	nameValuePairs.add(new BasicNameValuePair("tel",telefono));
		    	
		    	if (data!=null)
		    	{
		    		nameValuePairs.add(new BasicNameValuePair("data",data));		
		    	}

		    	if (persone!=null)
		    	{
			    	nameValuePairs.add(new BasicNameValuePair("prs",persone));		    		
		    	}
		    	
		    	nameValuePairs.add(new BasicNameValuePair("messaggio",descrizione));
		    	
		    	// Besides the form values, the request carries the app name as subject, the stored
		    	// "IDTS" preference, the agency id resource, the venue id and a fixed "os" value
		    	// of "1".
		    	nameValuePairs.add(new BasicNameValuePair("obj",getString(R.string.app_name)));

		    	nameValuePairs.add(new BasicNameValuePair("ids",
		    			Utils.getPref("IDTS", getApplicationContext())));	
	    		
				
	    		nameValuePairs.add(new BasicNameValuePair("ida",getString(R.string.id_agenzia)));
	    		
	    		nameValuePairs.add(new BasicNameValuePair("idl",""+id_locale));
	    		
	    		nameValuePairs.add(new BasicNameValuePair("os","1"));
	    		// News id is added only when the form was opened with an "id_news" extra.
	    		if (id_news!=null)
	    		{
	    			nameValuePairs.add(new BasicNameValuePair("idn",""+id_news));
	    		}
	    		
		    	Log.d("URL", url);
		    	Log.d("nameValuePairs", nameValuePairs.toString());
		    	
		    	// The network call runs off the UI thread. onPostExecute then runs back on the UI
		    	// thread, where toasts, dialogs and finish() are made.
		    	new AsyncTask<Void, Void, Void>() {
	 				
	 				
	 				protected Void doInBackground( Void... params )
	 				{
	 					try
	 					{
	 						
	 						 // Any exception skips this assignment and leaves json as it was.
	 						 json = JSONfunctions.getJSONfromURL(url,nameValuePairs);
	 						 
	 					} 
	 					catch (Exception e) 
	 					{
	 						progressDialog.dismiss();
	 								
	 					}
	 					return null;
	 				}
	 				
	 				
	 				protected void onPostExecute(Void result)
	 				{
	 					// No answer: tells the user about the connection error and closes the
	 					// form.
	 					if (json==null)
	 					{
	 						progressDialog.dismiss();
	 						Toast.makeText(getApplicationContext(),getString(R.string.errore_connessione), Toast.LENGTH_SHORT).show();
	 			  		    finish();   			
	 					}
	 					else
	 					{
	 								 						 
	 						 try 
	 						 {
	 							 
	 							 
	 							// Expects an array "res_mail" of objects, each with a "RESULT"
	 							// value where "1" means the mail was sent.
	 							JSONArray risposte = json.getJSONArray("res_mail");

			    				numero_di_elementi = risposte.length();   	
			    				Log.e("URL numero_di_elementi",""+numero_di_elementi);
			    				// Each element gives its own feedback. For example, results "1"
			    				// then "0" show the confirmation dialog and also an error toast.
			    				for (int i = 0; i < numero_di_elementi; i++) 
			    				{
				   		              
				    	              JSONObject elemento_json = risposte.getJSONObject(i);
				    	              
				    	              // org.json's getString throws when "RESULT" is absent, which
				    	              // lands in the catch below.
				    	              if (elemento_json.getString("RESULT")!=null)
				    	              {
				    	            	  if (!elemento_json.getString("RESULT").equals("1"))
				    	            	  {
				    	            		  Toast.makeText(getApplicationContext(),getString(R.string.error_invio_mail), Toast.LENGTH_SHORT).show();
				    	            	  }
				    	            	  else
				    	            	  {
				    	            		  
				    	            		  showDialog(SWITCH_BACK); 
				    	            	  }
				    	            	  
				    	              }
				    	              
				    	              
			    				}	
			    				
	 							progressDialog.dismiss();
	
	 						 }
	 						 catch (Exception e)
	 						 {
	 							// Any parsing problem, such as a missing "res_mail" key, dismisses
	 							// the dialog, shows a toast and closes the form.
	 							progressDialog.dismiss();
	 							Log.e("log_tag", "Error parsing data "+e.toString());
	 							Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
	 							
	 							finish();
	 						 }

	 					 }	
	 				}  	
	 				
	 			}.execute(); 
		    }	
			
		}
	  	
	   });
	}
	
	/**
	 * Closes a progress dialog still showing when the activity goes away with a request in flight.
	 */
	@Override
	protected void onDestroy()
	{
		// The dialog exists only once a request has been sent.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Results from launched activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}	
	
	
	  //serve per passare da nome a String
	  private String getStringResourceByName(String aString)
	    {
	      // getIdentifier returns 0 for an unknown name, and getString(0) then throws
	      // Resources.NotFoundException.
	      String packageName = getPackageName();
	      int resId = getResources().getIdentifier(aString, "string", packageName);
	      return getString(resId);
	    }
	  
	  /**
	   * Styles the city header from saved preferences. It loads the "Bigmouth.otf" asset font,
	   * parses the "COLORE" preference as the background colour and shows the "NOME" preference in
	   * upper case. Color.parseColor throws IllegalArgumentException if the stored colour text is
	   * not a valid colour.
	   */
	  public void aggiornaCitta()
	  {
		  
		  Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
		  nome_citta.setTypeface(font);
		  
		  Log.d("NOME: ",Utils.getPref("NOME",getApplicationContext()));
		  
		  header_francising.setBackgroundColor(Color.parseColor(Utils.getPref("COLORE",getApplicationContext())));
		  nome_citta.setTextColor(Color.parseColor("#EDA825"));
		  nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);
		  nome_citta.setText(Utils.getPref("NOME",getApplicationContext()).toUpperCase());
 
	  }
	    
}
