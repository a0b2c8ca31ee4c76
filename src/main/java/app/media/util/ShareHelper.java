package app.media.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.media.video.core.common.model.ApiResponse;

import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;
import com.Video.Magic.v.FlyVideo.Services.ErrorLogTask;
import com.Video.Magic.v.FlyVideo.adclass.AdPrefs;

import java.io.File;

/**
 * Screen helpers: the network check, the ads switch, the device report and error log, and
 * sharing a made file to other apps. Files are shared through the app's FileProvider (authority
 * "<package>.provider", paths in res/xml/provider_paths.xml) as content URIs.
 */
public class ShareHelper {

    private static final String WHATSAPP = "com.whatsapp";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String INSTAGRAM = "com.instagram.android";

    Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * True only when an active network reports connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The ads switch from the ad config ("is ad show" equal to "true", ignoring case).
     */
    public boolean shouldShowAds() {
        return AdPrefs.getIsAdShow(context).equalsIgnoreCase("true");
    }

    /**
     * Text that describes the app and the device, followed by the error, for the error mail.
     */
    public StringBuilder buildDeviceReport(Context context, String error) {
        StringBuilder report = new StringBuilder();
        report.append("App: ").append(context.getString(R.string.app_name)).append("\n");
        report.append("Package: ").append(context.getPackageName()).append("\n");
        report.append("App Version: 3\n");
        report.append("Device: ").append(Build.BRAND).append(", Model: ").append(Build.MODEL).append("\n");
        report.append("Android: ").append(Build.VERSION.RELEASE).append(", SDK: ").append(Build.VERSION.SDK_INT).append("\n");
        report.append("Date: ").append(Constent_ServiceCall_Module.currentDateTime()).append("\n\n");
        report.append(error);
        return report;
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the error to the error-log service; appKey names the app there. response gives the
     * failing address and status code, when known.
     */
    public void reportError(String appKey, String message, String where, ApiResponse response) {
        String url = response.getUrl() == null ? "" : response.getUrl();
        String statusCode = response.getStatusCode() == 0 ? "" : String.valueOf(response.getStatusCode());
        new ErrorLogTask(appKey, "E", "3 " + context.getPackageName(), where, message, url, statusCode,
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);
    }

    /**
     * installed comes from isPackageInstalled; mediaType 1 shares a video, any other value an
     * image. The same holds for the two methods below.
     */
    public void shareToWhatsApp(boolean installed, File file, int mediaType) {
        shareToApp(WHATSAPP, installed, file, mediaType);
    }

    public void shareToFacebook(boolean installed, File file, int mediaType) {
        shareToApp(FACEBOOK, installed, file, mediaType);
    }

    public void shareToInstagram(boolean installed, File file, int mediaType) {
        shareToApp(INSTAGRAM, installed, file, mediaType);
    }

    /**
     * Lets the user pick any app that takes the file.
     */
    public void shareFile(File file, int mediaType) {
        context.startActivity(Intent.createChooser(buildShareIntent(file, mediaType), "Share via"));
    }

    /**
     * Shares to the one app when it is installed; otherwise, or when it takes no such file, opens
     * that app's store page.
     */
    private void shareToApp(String packageName, boolean installed, File file, int mediaType) {
        if (installed) {
            Intent intent = buildShareIntent(file, mediaType);
            intent.setPackage(packageName);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.play_store_link) + packageName)));
    }

    private Intent buildShareIntent(File file, int mediaType) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mediaType == 1 ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
