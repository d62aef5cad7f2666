/*
 * Sends an HTTP POST with no body to the given URL, reads the whole response body as UTF-8 text
 * and parses it into a JSONObject. The work runs in three stages, each in its own try block:
 * request, read, then parse. A failure in any stage is logged under TAG and returns null, so
 * callers get null for network, read and parse errors alike. The call blocks until the body is
 * read.
 */
package net.fendara.golfdistance;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
    final String TAG = "JsonParser";

    public JSONObject GetJSONFromUrl(String URL)
    {
        // Held per call, so calls at the same time share no stream, text or object.
        InputStream inputStream = null;
        JSONObject jsonObject = null;
        String json = "";

        try {
            // request method is POST
            Log.i(TAG, "Parsing URL:" + URL);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(URL);
            // Runs the request on the calling thread. On Android's main thread the platform throws
            // here, and the catch-all below turns that into null.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
        } catch(UnsupportedEncodingException e) {
            Log.e(TAG, "ERROR:UnsupportedEncodingException-" + e.getMessage());
            return null;
        } catch(ClientProtocolException e) {
            Log.e(TAG, "ERROR:ClientProtocolException-" + e.getMessage());
            return null;
        } catch(IOException e) {
            Log.e(TAG, "ERROR:IOException " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "ERROR:Exception " + e.getMessage());
            return null;
        }

        try {
            // The reader's buffer holds 8 characters. readLine strips line endings, so each line
            // gets "\n" appended; a body with no trailing newline gains one at the end.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            json = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "ERROR:Get Json String " + e.toString());
            return null;
        }

        // try parse the string to a JSON object
        try {
            // The top level must be a JSON object. A body that is a JSON array, or empty text,
            // throws here and returns null.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "ERROR:Parsing Json String [" + json + "]" + e.toString());
            return null;
        }

        // return JSON object
        return jsonObject;

    }
}
