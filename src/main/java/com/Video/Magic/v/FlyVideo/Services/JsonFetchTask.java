/*
 * Fetches a JSON document in the background from the address in Constent_ServiceCall_Module.ip and
 * keeps its "query" member as text. doInBackground always requests with GET. request opens the
 * response stream, reads it line by line and parses it with JSONObject, recording the URL and HTTP
 * status in apiResponse along the way. stream and result are static, so all instances share them,
 * and result keeps its last stored value until a later fetch replaces it. Errors are printed and
 * not passed on, and onPostExecute only calls the superclass.
 */
package com.Video.Magic.v.FlyVideo.Services;

import android.os.AsyncTask;

import app.media.video.core.common.model.ApiResponse;
import app.media.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<Void, String, String> {

    private ApiResponse apiResponse = new ApiResponse();

    static InputStream stream = null;
    static String result = "";

    private String request(String url, String method) {
        try {
            // Only "POST" and "GET" send a request. Any other method sends nothing, and the read
            // below uses whatever stream already holds.
            if(method.equals("POST")) {

                //request method is POST
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The POST path sends no body, uses the client's default timeouts and records
                // nothing in apiResponse.
                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                stream = httpEntity.getContent();
            }
            else if(method.equals("GET")) {
                //request method is GET
                try {
                    //setting timout for api call
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 60000;
                    // Both timeouts are 60000 ms, so a stalled server can hold the background
                    // thread about a minute while connecting and again on each wait for data.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 60000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    DefaultHttpClient httpClients = new DefaultHttpClient(httpParameters);
                    apiResponse.setUrl(url);
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse httpResponse = httpClients.execute(httpGet);
                    // The status is stored before the body is read, so the code is kept in
                    // apiResponse even when parsing fails later.
                    apiResponse.setStatusCode(httpResponse.getStatusLine().getStatusCode());
                    HttpEntity httpEntity = httpResponse.getEntity();
                    stream = httpEntity.getContent();
                }
                catch (Exception err)
                {
                    // If stream is still null here, the InputStreamReader below throws, its catch
                    // absorbs the error, and result keeps its earlier value.
                    err.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so "\n" is added back; JSON parsing ignores the
                // extra whitespace.
                stringBuilder.append(line + "\n");
            }
            String response = stringBuilder.toString();
            LogUtil.debug("MyApplication", response);
            JSONObject jsonObject = new JSONObject(response);
            // get throws JSONException when "query" is absent, which leaves result unchanged.
            // toString turns a nested object or array into its JSON text.
            result = jsonObject.get("query").toString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed in finally, so the response stream is released whether or not reading and
                // parsing succeeded.
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        request(Constent_ServiceCall_Module.ip, Constent_ServiceCall_Module.getMethod);
        // Returns the static result rather than request's return value; both are the same string
        // once request has finished.
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
