/*
 * Performs one blocking HTTP POST. It form-encodes the parameters, reads the reply body as UTF-8
 * text and parses it as a single JSON object. execute waits for the whole round trip, so the
 * calling thread is held until the reply arrives.
 */
package altetix.aecgenova;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts form parameters to a backend URL and reads its JSON object back.
 */
public class JSONfunctions {

    /**
     * Sends params form-encoded (an empty form when null) and returns the reply as a JSONObject,
     * or null on any failure: callers test for null and show the connection error.
     */
    public static JSONObject getJSONfromURL(String url, ArrayList<NameValuePair> params) {
        // try-with-resources closes the client on return and also when any step below throws.
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            HttpPost httppost = new HttpPost(url);
            // A null params list is replaced by an empty one, so the request still carries a form
            // body with no fields.
            httppost.setEntity(new UrlEncodedFormEntity(params != null ? params : new ArrayList<NameValuePair>(), "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            String risultato = EntityUtils.toString(response.getEntity(), "UTF-8");
            return new JSONObject(risultato);
        } catch (Exception e) {
            Log.e("JSONfunctions", "Error loading " + url + ": " + e.toString());
            return null;
        }
    }
}
