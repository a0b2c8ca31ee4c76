package com.Video.Magic.v.FlyVideo.Services;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs a GET with four query parameters and passes a slice of the response text to the listener on
 * the main thread.
 */
public class ServiceCallTask extends AsyncTask<Void, Void, String> {

    /**
     * Per task, so tasks running close together keep their own stream and result.
     */
    InputStream stream = null;
    String result = "";

    /**
     * Gathers error text from the failing steps below; when it holds any, the listener gets it
     * instead of a result.
     */
    StringBuilder sb;
    String url;
    OnTaskCompleteListener listener;
    List<NameValuePair> nameValuePairs;
    String tag;

    public ServiceCallTask(String appKey, String url, String appPackage, OnTaskCompleteListener onResultListener,
                           String tag, int limit, int offset) {
        this.url = url;
        sb = new StringBuilder();
        nameValuePairs = new ArrayList<NameValuePair>();
        // The order added here sets the order of the query string: Ia, Ap, Lt, Ot.
        nameValuePairs.add(new BasicNameValuePair("Ia", appKey));
        nameValuePairs.add(new BasicNameValuePair("Ap", appPackage));
        nameValuePairs.add(new BasicNameValuePair("Lt", String.valueOf(limit)));
        nameValuePairs.add(new BasicNameValuePair("Ot", String.valueOf(offset)));
        this.listener = onResultListener;
        this.tag = tag;
    }

    private String request(String url, String method, List<NameValuePair> params) {
        // A failed call must not hand on the previous call's reply.
        result = "";
        try {
            if(method.equals("POST")) {
                //request method is POST
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));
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
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 60000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    DefaultHttpClient httpClients = new DefaultHttpClient(httpParameters);

                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // The query is appended as-is, so url must already end in "?" or "&". Example:
                    // "x?" with Ia=a, Ap=b, Lt=1, Ot=2 gives "x?Ia=a&Ap=b&Lt=1&Ot=2".
                    url += paramString;
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse httpResponse = httpClients.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    stream = httpEntity.getContent();
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                    sb.append("Connection error:");
                    sb.append(err.toString());
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append(e.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            sb.append(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            sb.append(e.toString());
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            String reply = stringBuilder.toString();
            // Keep only the text between the first "/\">" and the first "</"
            int start=reply.indexOf("/\">")+3;
            int end=reply.indexOf("</");
            result=reply.substring(start,end);
        } catch(Exception e) {
            e.printStackTrace();
            sb.append(e.toString());
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    protected String doInBackground(Void... voids) {
        // Returns null; onPostExecute reads this task's result or error text, not its argument.
        request(url, "GET", nameValuePairs);
        return null;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Exceptions from the listener are caught and logged so they don't propagate on the
            // main thread.
            listener.onTaskComplete(sb.length() > 0 ? sb.toString() : result, tag);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTaskCompleteListener {
        void onTaskComplete(String resultTxt, String tag);
    }
}
