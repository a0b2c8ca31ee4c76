package app.kit.core.lib.common.tracker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.media.util.LogUtil;

import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Tells the tracking service (Constent_ServiceCall_Module.userData) that the app was opened. The
 * request runs on the tracker's own thread; its answer is only logged.
 */
public class AppTracker {

    String logTag = "_app_tracker_";
    String packageName, appName, version;
    private HandlerThread thread;
    private Handler handler;

    /**
     * The context is not needed by the request; version is the app's version name, such as "3".
     */
    public AppTracker(Context context, String packageName, String appName, String version) {
        this.packageName = packageName;
        this.appName = appName;
        this.version = version;
    }

    /**
     * Starts the thread the requests run on; call before sendLaunch.
     */
    public void start() {
        thread = new HandlerThread("AppTracker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Sends one launch record: package (Ap), app name (An), version (Av), device (Dv), Android
     * version (Os) and time (Dt) as query parameters. The thread ends once the record is sent.
     */
    public void sendLaunch() {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Ap", packageName));
        params.add(new BasicNameValuePair("An", appName));
        params.add(new BasicNameValuePair("Av", version));
        params.add(new BasicNameValuePair("Dv", Build.MANUFACTURER + " " + Build.MODEL));
        params.add(new BasicNameValuePair("Os", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("Dt", Constent_ServiceCall_Module.currentDateTime()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(params);
                thread.quitSafely();
            }
        });
    }

    private void send(List<NameValuePair> params) {
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            // As in ServiceCallTask, the address must already end in "?" or "&".
            String url = Constent_ServiceCall_Module.userData + URLEncodedUtils.format(params, "utf-8");
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            LogUtil.debug(logTag, "Launch sent, status " + httpResponse.getStatusLine().getStatusCode()
                    + ": " + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
