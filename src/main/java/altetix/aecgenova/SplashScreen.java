/*
 * Shows a styled title screen and then hands off to HomeActivity after a fixed delay. onCreate
 * applies three asset fonts to the title texts and initializes the Facebook SDK. It logs app
 * activation and logs any inbound App Link target URL. A delayed runnable on the main-thread
 * handler then starts HomeActivity.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class SplashScreen extends Activity {
    /**
     * The delay is in milliseconds: 2500 ms is 2.5 seconds on screen.
     */
    private static int SPLASH_TIME_OUT = 2500;
    TextView nome_citta;
    /**
     * Created with no arguments during construction on the main thread, the handler posts to the
     * main looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        nome_citta = (TextView) findViewById(R.id.nome_citta);
        Typeface font = Typeface.createFromAsset(getAssets(), "Bigmouth.otf");
        nome_citta.setTypeface(font);

        nome_citta.setTextColor(Color.parseColor("#EDA825"));
        nome_citta.setShadowLayer(2, 0, 1, Color.BLACK);
        nome_citta.setText(getString(R.string.nome_citta).toUpperCase());

        // This font is applied to both aec1 and aec3 before the variable is reassigned for aec2.
        font = Typeface.createFromAsset(getAssets(), "Miscasted Bold.otf");

        TextView text_aec1 = (TextView) findViewById(R.id.aec1);
        text_aec1.setShadowLayer(2, 0, 1, Color.BLACK);
        text_aec1.setText(getString(R.string.aperitivi));
        text_aec1.setTypeface(font);

        TextView text_aec3 = (TextView) findViewById(R.id.aec3);
        text_aec3.setShadowLayer(2, 0, 1, Color.BLACK);
        text_aec3.setText(getString(R.string.cene));
        text_aec3.setTypeface(font);

        TextView text_aec2 = (TextView) findViewById(R.id.aec2);
        text_aec2.setShadowLayer(2, 0, 1, Color.BLACK);
        text_aec2.setText(getString(R.string.e));
        font = Typeface.createFromAsset(getAssets(), "CWMAGIK_.ttf");
        text_aec2.setTypeface(font);

        // The SDK is initialized before activateApp, which depends on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }
        // onDestroy drops the runnable if the user leaves within the delay. finish() removes the
        // splash, so Back from HomeActivity does not return here.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the home activity
                Intent i = new Intent(SplashScreen.this,
                        HomeActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
