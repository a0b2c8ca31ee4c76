package com.Video.Magic.v.FlyVideo.Services;

import android.os.AsyncTask;

import app.media.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends one error record to the error-log service (Constent_ServiceCall_Module.logRecordDetail)
 * as a form POST. Like EmailSendTask it starts itself on construction, so it must be made on the
 * main thread. Failures are only logged.
 */
public class ErrorLogTask extends AsyncTask<Void, Void, String> {

    String logTag = "_error_log_";
    List<NameValuePair> nameValuePairs;

    /**
     * @param appKey     the key that names the app to the services
     * @param logType    "E" for an error
     * @param appDetail  version and package, for example "3 com.example.app"
     * @param location   where it happened: a class, or a method's description
     * @param message    the error text or stack trace
     * @param url        the service address that failed, "" when none
     * @param statusCode that service's HTTP status code, "" when none
     * @param device     the device's maker and model, "" when not sent
     * @param osVersion  the Android version, "" when not sent
     */
    public ErrorLogTask(String appKey, String logType, String appDetail, String location, String message,
                        String url, String statusCode, String device, String osVersion) {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Ia", appKey));
        nameValuePairs.add(new BasicNameValuePair("Type", logType));
        nameValuePairs.add(new BasicNameValuePair("App", appDetail));
        nameValuePairs.add(new BasicNameValuePair("Location", location));
        nameValuePairs.add(new BasicNameValuePair("Error", message));
        nameValuePairs.add(new BasicNameValuePair("Url", url));
        nameValuePairs.add(new BasicNameValuePair("Code", statusCode));
        nameValuePairs.add(new BasicNameValuePair("Device", device));
        nameValuePairs.add(new BasicNameValuePair("Os", osVersion));
        nameValuePairs.add(new BasicNameValuePair("Date", Constent_ServiceCall_Module.currentDateTime()));
        this.execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = "";
        try {
            // 60 s to connect and 60 s to wait for data, as the other service calls use.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpPost httpPost = new HttpPost(Constent_ServiceCall_Module.logRecordDetail);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            LogUtil.debug(logTag, "Status " + httpResponse.getStatusLine().getStatusCode() + ": " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
