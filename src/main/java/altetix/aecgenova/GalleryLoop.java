/*
 * Shows a horizontal gallery of images for one item passed in through the intent extras, either a
 * news-type entry or a single venue. onCreate reads the extras, picks the endpoint and builds the
 * request parameters, then an AsyncTask fetches the JSON off the main thread. onPostExecute walks
 * the "loc" array on the UI thread, collects image URLs into pics2 and attaches an ImageAdapter,
 * which loads each URL with Picasso. The parameters must be complete before the task starts, and
 * pics2 must be filled before the adapter reads it.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryLoop extends Activity {
	
	ImageView imageView;
	Gallery ga;
	/**
	 * Intent extra; sent as idn for news lists or as ida for a single venue.
	 */
	String idp;
	String idcn;
	String descrizione;
	String indirizzo;
	String comune;
	String uri_youtube;
	String uri_facebook;
	String uri_twitter;
	Double ag_latitud;
	Double ag_longitud;
	String ag_comune;
	String ag_indirizzo;
	String ag_telefono;
	String ag_mail;
	String ag_logo;
	String ida;
	String ide;
	
	Context cont;
    
    Intent intent;
	
	JSONObject json;
	/**
	 * Written by the background thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns; it stays null when the request fails.
	 */
	JSONObject json2;
	
	ProgressDialog progr_dialog;
	
	/**
	 * Chooses both the endpoint and how image paths are read; stays 0 when extras are null or lack
	 * the key, which takes the news branch.
	 */
	int tipologia_lista;
    /**
     * Copy of the endpoint that is only written here, never fetched.
     */
    String urlDettaglio;
    /**
     * The endpoint actually requested in the background task.
     */
    String urlEtichette;
    String tmp;
    double latitud;
    double longitud;
    int lunghezza_json;
    int lunghezza_json2;
    ImageView[] imageViews;
    String str2;
    String riferimento;
    String intestazione;
    
    Integer pagina;
    
	/**
	 * Request parameters, fully built in onCreate before the background task reads them.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	
	/**
	 * Image URLs in display order; the adapter's count and views read this list directly.
	 */
	Vector<String> pics2 = new Vector<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loopgallery);
        cont = this;
        
        Bundle extras = getIntent().getExtras(); 
		if(extras != null) {
			idp = extras.getString("idp");
			idcn = extras.getString("idcn");
			tipologia_lista = extras.getInt("tipologia_lista");
		}
		
		nameValuePairs = new ArrayList<NameValuePair>();

        // The stored IDA preference goes out as idas for every list type.
        nameValuePairs.add(new BasicNameValuePair("idas", Utils.getPref("IDA",getApplicationContext())));
		
        // Cases 0, 1, 81 and 82 share the news request; 3 asks for a single venue. Any other value
        // leaves urlEtichette null and the fetch fails.
        switch (tipologia_lista) {
	        case 0:
	        case Utils.SCELTA_NEWS:
	        case Utils.EVENTI_AROUND_ME:
	        case Utils.OFFERTE_AROUND_ME:
	        	urlEtichette = getResources().getString(R.string.link_dettaglio_news);
	        	urlDettaglio = urlEtichette;
	        	// String concatenation turns a missing extra into the text null instead of
	        	// throwing.
	        	nameValuePairs.add(new BasicNameValuePair("idn", "" + idp));
				nameValuePairs.add(new BasicNameValuePair("idcn", "" + idcn));
				nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS",getApplicationContext())));
				intestazione = "loc";

	        	Log.d("TEST", "1 1JSONfunctions url:" + urlDettaglio + "&idn=" + idp + "&idcn=" + idcn);
				break;
					
	        case Utils.LOCALI:
	        	urlEtichette = getResources().getString(R.string.link_singolo_locale);
	        	urlDettaglio = urlEtichette;
	        	nameValuePairs.add(new BasicNameValuePair("ida", "" + idp));
				nameValuePairs.add(new BasicNameValuePair("idts", Utils.getPref("IDTS",getApplicationContext())));
				intestazione = "loc";
				break;
								
        }//end switch tipologia_lista	

        try{
        	ga = (Gallery) findViewById(R.id.gallerykonko);
        	ga.setSpacing(10);
        	
        	// The network call runs in doInBackground; onPostExecute runs on the UI thread, so the
        	// gallery is only touched there.
        	new AsyncTask<Void, Void, Void>(){
    			
    			@Override
    			protected Void doInBackground(Void... params) {
    				try {				
	        			Log.d("TEST", "url ETICHETTE + FOTO :" + urlEtichette);
	        			
	        			// Any exception here is swallowed, so a failed request leaves json2 null
	        			// and the error path below handles it.
	        			json2 = JSONfunctions.getJSONfromURL(urlEtichette, nameValuePairs);
	        		
	        			Log.d("JSON_GALLERY_LOOP", json2.toString());
	        			Log.d("URL_PARAMETERS", nameValuePairs.toString());
        			}
    				catch (Exception e) {
        			}
    				return null;
    			}
    			
    			@Override
    			protected void onPostExecute(Void result) {
    				// No data means nothing to show: a short error toast and the activity closes.
    				if(json2 == null){
			    		Toast.makeText(getApplicationContext(), getString(R.string.errore_connessione), Toast.LENGTH_SHORT).show();
			    		finish();
			    	}else{
		    			try {
		    				
		    				// A missing "loc" key throws and is caught below, leaving the gallery
		    				// empty.
		    				JSONArray jArray2 = json2.getJSONArray("loc");
		    				
		    				lunghezza_json2 = jArray2.length();
		    				Log.d("**E_DETTAGLIO**", "lunghezza_json2= "+lunghezza_json2);

				    		for(int i=0;i<lunghezza_json2;i++){
				    	        JSONObject json_data = jArray2.getJSONObject(i);
				    	        
				    	        // For a venue the first entry adds its main PATH_IMAGE and every
				    	        // entry adds its PATH_IMAGE_GALLERY, both used as full URLs. For
				    	        // example, three entries that all have gallery paths give 1 + 3 =
				    	        // 4 images.
				    	        if(tipologia_lista==Utils.LOCALI){
			    					// The text check for null catches JSON null values, which
			    					// org.json's getString returns as the string null.
			    					if( i==0
			    							&&(json_data.getString("PATH_IMAGE") !=null
			    							&& json_data.getString("PATH_IMAGE").length() != 0 
			    							&& !json_data.getString("PATH_IMAGE").equals("null"))){       					
			    						// Spaces are encoded so Uri.parse gets a usable URL, e.g.
			    						// "foto 1.jpg" becomes "foto%201.jpg".
			    						pics2.add(json_data.getString("PATH_IMAGE").replace(" ", "%20"));
			    					}
			    					if(json_data.getString("PATH_IMAGE_GALLERY") !=null
			    							&& json_data.getString("PATH_IMAGE_GALLERY").length() != 0 
			    							&& !json_data.getString("PATH_IMAGE_GALLERY").equals("null")){     		
			    						pics2.add(json_data.getString("PATH_IMAGE_GALLERY").replace(" ", "%20"));
			    						Log.d("**PATH_IMAGE_GALLERY**", "src: "+json_data.getString("PATH_IMAGE_GALLERY").replace(" ", "%20"));
			    					}						
				    	        }else {
				    	        	if(json_data.getString("PATH_IMAGE") !=null
				    						&& json_data.getString("PATH_IMAGE").length() != 0 
				    						&& !json_data.getString("PATH_IMAGE").equals("null")){     		
				    					// Other list types hold relative paths, so the base path
				    					// resource is prefixed.
				    					pics2.add(getResources().getString(R.string.path)+json_data.getString("PATH_IMAGE").replace(" ", "%20"));
				    				}				    	        	
				    	        }
				    	        
				    	        
				    	        // Once at least one URL exists, a new adapter is attached after
				    	        // each entry; since it reads pics2 directly, its count follows
				    	        // later additions.
				    	        if(pics2.size()>0){
						    		Log.d("ci sono foto",""+pics2.size());
						    		ga.setAdapter(new ImageAdapter(cont));
						    		
						    		@SuppressWarnings("deprecation")
									DisplayMetrics dm = new DisplayMetrics();
						    		getWindowManager().getDefaultDisplay().getMetrics(dm);

						    		ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										}
									});
						    		
						    		ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
											// Logs the selected position only when there is more
											// than one image to scroll through.
											if (GalleryLoop.this.pics2.size()>1) {
									            Log.e("Gallery Event", "Gallery Current Viewing Item " + arg2);
									        }
										}
										@Override
										public void onNothingSelected(AdapterView<?> arg0) {
										}
									});
						    	}
						    	
				    		}//fine ciclo
		    			} catch (Exception e) {
		    				
		    			}
    				}
    			}
    			
    		}.execute();
        
    	}catch(ActivityNotFoundException e){	
        }	
		
    }
	
	@Override
    protected void onDestroy(){
    	super.onDestroy();
    }	
	
	@SuppressWarnings("resource")
	private Bitmap decodeFile(File f, int REQUIRED_SIZE){
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);

            //Find the correct scale value. It should be the power of 2.
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
        } catch (FileNotFoundException e) {}
        return b;
    }
	
	/**
	 * Converts dp to pixels using the screen density and truncates to int, e.g. 400 dp at density
	 * 2.0 gives 800 px.
	 */
	private int getPixels(int dipValue) {
		Resources r = cont.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return px;
	}
	
	/**
	 * Backs the gallery with one ImageView per URL in pics2.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Context ctx;
		
	    int imageBackground;
	    
	    public ImageAdapter(Context c) {
	        ctx = c;
	        // Reads the theme's gallery item background, falling back to 1 if unset; the typed
	        // array must be recycled once read.
	        TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
	        imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
	        ta.recycle();
	    }
	
	    @Override
	    public int getCount() {
	        // Follows pics2 live, so URLs added after the adapter is set are counted.
	        return pics2.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
	        // Items carry no data of their own; the position indexes pics2.
	        return position;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ImageView iv = new ImageView(ctx);

	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
	        iv.setAdjustViewBounds(true);
	        // The view is sized in dp, 400 by 360, so at density 2.0 it measures 800 by 720 px.
	        iv.setLayoutParams(new Gallery.LayoutParams(getPixels(400), getPixels(360)));
	       
	        // Picasso loads asynchronously, showing the placeholder while loading and on failure;
	        // resize with centerInside fits the bitmap within 400 by 360 px, keeping its aspect
	        // ratio.
	        Picasso.with(getApplicationContext()).load(Uri.parse(pics2.get(position))).centerInside().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).resize(400, 360).into(iv);
	        return iv;
	    }
	    
	}
	
	
}
