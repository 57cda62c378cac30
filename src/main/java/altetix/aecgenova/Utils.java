package altetix.aecgenova;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
 static  final int MAX_DISTANCE_RADIUS=1500;
    public static final int USER_DATA_DRAWER_CALLBACK = 0;
    public static final int USER_EDIT_USER_DATA_CALLBACK = 1;
    public static final int HISTORY_DATA_CALLBACK = 2;
    public static final int HISTORY_BOOKING_DATA_CALLBACK = 3;
    public static final int HISTORY_RECHARGE_PAYMENT_CALLBACK = 4;
    public static final int RESTAURANT_BOOKING_DATA_CALLBACK = 5;
    public static final int OFFER_BOOKING_DATA_CALLBACK = 6;
    public static final int CHECKOUT_CALLBACK = 7;
    /**
     * Selection codes. SCELTA_ITEM and LOCALI both hold 3, and SCELTA_NEWS holds the same 1 as
     * ITEM_SPECIALI.
     */
    static  final int SCELTA_NEWS = 1;
    static  final int SCELTA_ALTRE_PAGINE = 2;
    static  final int SCELTA_SOCIAL=77;
    static  final int SCELTA_SPECIALI= 78;
    static  final int SCELTA_ONLY_SOCIAL= 79;
    static  final int SCELTA_ALTRE_CITTA=80;
    static  final int SCELTA_PAGINA=0;
    static  final int SCELTA_ITEM=3;
    static  final int EVENTI_AROUND_ME= 81;
    static  final int OFFERTE_AROUND_ME= 82;
    static final int LOCALI= 3;

    static final String IDCN_NEWS= "1";
    static final String IDCN_OFFERTE= "2";
    static final String IDCN_EVENTI= "3";
    static  final int ITEM_ALTRE_CITTA=0;
    static  final int ITEM_SPECIALI=1;
    static  final int ITEM_SOCIAL=2;
    static  final int ITEM_PREFERITI=3;
    static  final int ITEM_NOTIFICHE=4;
    static  final int ITEM_INFO=5;


 /**
  * Copies until read returns -1, then stops. Any exception ends the copy and is swallowed, so the
  * caller gets no signal that the output may be partial. Neither stream is closed or flushed here.
  */
 public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                // Writes only count bytes, because a read can return fewer than 1024 and the rest
                // of the buffer holds old data.
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }



    /**
     * Permission request codes, matched against the code given back with the permission result;
     * keep them distinct from each other.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 3;

    /**
     * This method provides a shortcut to include String preferences.
     *
     * @param key   The shared preference table's key used to retrieve the value.
     * @param value The value the user wants to include into the shared preferences.
     * @param ctx   The shared preferences context is needed to open the shared preferences.
     */
    public static void putPref(String key, String value, Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes before returning, so a getPref right after sees the new value.
        editor.commit();
    }

    /**
     * This method provides a shortcut to retrieve String preferences.
     *
     * @param key The shared preference table's key.
     * @param ctx The shared preferences context is needed to open the shared preferences.
     * @return The key's value.
     */
    public static String getPref(String key, Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns null when the key was never stored.
        return settings.getString(key, null);
    }


}
