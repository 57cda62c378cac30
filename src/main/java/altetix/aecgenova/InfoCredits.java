/*
 * Info screen with a toolbar whose up arrow returns to the previous screen and a credits image
 * that opens the contacts link in the app's own web view. All setup happens in onCreate; onStart
 * adds nothing beyond the superclass call.
 */
package altetix.aecgenova;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

public class InfoCredits extends AppCompatActivity{
	
	Intent intent;

	ProgressDialog progr_dialog;
	
	Toolbar toolbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infocredits);
	    
	    toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.info));
		// Shows the up arrow; the listener below makes it behave like the back button instead of
		// relying on a declared parent activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
		
	    
	    // Tapping the credits image opens MyWebView on the contacts link with an empty title and
	    // private_area set to false.
	    final ImageView imageViewCredits = (ImageView) findViewById(R.id.imageViewCredits);
		imageViewCredits.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplicationContext(), MyWebView.class);
				myIntent.putExtra("url", getString(R.string.link_contatti_aec));
				myIntent.putExtra("title", "");
				myIntent.putExtra("private_area", false);
				startActivity(myIntent);
			}
		});
	}

	@Override
	public void onStart(){
		super.onStart();
	}

}
