/*
 * Sends a POST with an empty body to a link and parses the reply text as one JSON object. The
 * connection, writer and text buffer live in fields that each call to getJSONFromUrl rebuilds,
 * while jObj keeps the last object that parsed.
 */
package vod;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    StringBuilder sbParams;
    String paramsString;
    HttpURLConnection conn;
    DataOutputStream wr;
    StringBuilder result;

    URL urlObj;
    String charset = "UTF-8";

    JSONObject jObj = null;

    public JSONParser() {
        result = new StringBuilder();

    }

    /**
     * Sends a POST with an empty body to the link and parses the whole response as one JSON
     * object. Returns null when the request cannot be sent or the text is not valid JSON.
     */
    public JSONObject getJSONFromUrl(String link) {

        sbParams = new StringBuilder();
        // Reset on every call so that text from an earlier response is not joined onto this one.
        result = new StringBuilder();

        try {
            urlObj = new URL(link);
            conn = (HttpURLConnection) urlObj.openConnection();


            // Output must be enabled before getOutputStream below can be used to write the body.
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept-Charset", charset);


            // Both timeouts are in milliseconds: up to 15 s to connect and up to 10 s waiting
            // between reads.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);

            conn.connect();

            paramsString = sbParams.toString();

            wr = new DataOutputStream(conn.getOutputStream ());
            wr.writeBytes (paramsString);
            wr.flush ();
            wr.close ();
        } catch (IOException io) {
            return null;
        }

        try {
            //Receive the response from the server
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;

            // readLine drops line breaks, so the lines are joined end to end before parsing.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

        }catch (IOException ih){

        }

        // A read failure above is swallowed, so any text received before it is still parsed below;
        // the connection is released either way.
        conn.disconnect();

        JSONObject jobj = null;

        try {
            jobj = new JSONObject(result.toString());
            // jObj changes only when parsing succeeds, so a failed call leaves the previous object
            // in place.
            jObj=jobj;
   Log.e("jobj",jobj.toString());
        }catch (JSONException je){
        }

        return jobj;
    }
}
