/*
 * Holds the shared constants and helpers used by the service-call classes. The static block loads
 * native-lib before the field initializers below run. Because of that order, ip, sender,
 * recipient, pass and the user, version and more-app strings are each read once from native
 * methods when the class is first used. It also offers a recursive file delete, a timestamp
 * formatter and a network check. Two Snackbar helpers send the user to the app settings screen or
 * request runtime permissions again.
 */
package com.Video.Magic.v.FlyVideo.Services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.Video.Magic.v.FlyVideo.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Constent_ServiceCall_Module {

  static {
    // This must stay above the field initializers. Static initialization runs in source order, and
    // a native getter called before the library loads throws UnsatisfiedLinkError.
    System.loadLibrary("native-lib");
  }

  public static String logRecordDetail = AddLogRecordDetail();
  public static String ip = GetIp();
  public static String sender = GetSender();
  public static String recipient = GetRecipiant();
  public static String pass = GetPass();
  public static String errorPrefix = "ERROR:APP - ";
  public static String userData = user();
  public static String versionData = version();
  public static String moreAppsData = more();
  public static String moreAppsIconData = more_Icon();
  public static String getMethod = "GET";
  public static String userDetailTitle = "User Detail";
  public static String versionCodeTitle = "Version Code";
  public static String moreAppsTitle = "More Apps";
  /**
   * Built from the external storage root once, when the class loads. The leading dot makes the
   * folder hidden by Unix convention.
   */
  public static final String imagesDirectory =
      Environment.getExternalStorageDirectory() + "/.more_app_images_video/";
  public static int retryCount = 10;

  // Snackbar's Settings Request Code
  public static int settingsRequestCode = 20;

  // Runtime permission Request Code, kept apart from settingsRequestCode
  public static final int PERMISSION_REQUEST_CODE = 10;

  /* DELETING FILES RECURSIVELY */
  public static boolean deleteRecursive(File fileOrDirectory) {
    // Children are deleted before their directory because File.delete removes only empty
    // directories.
    if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
      for (String child : fileOrDirectory.list()) {
        if (!deleteRecursive(new File(fileOrDirectory, child))) {
          return false;
        }
      }
    }
    // Returns false only for a null argument. Any other argument returns true once delete has been
    // called, whatever delete reports.
    if (fileOrDirectory != null) {
      fileOrDirectory.delete();
      return true;
    }
    return false;
  }

  /* DECLARING NATIVE METHODS*/
  public static native String GetIp();

  public static native String GetSender();

  public static native String GetRecipiant();

  public static native String GetPass();

  public static native String user();

  public static native String AddLogRecordDetail();

  public static String currentDateTime() {
    Calendar c = Calendar.getInstance();
    // "HH" is the 24-hour field, so 14:05:09 formats as 14:05:09.
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    return df.format(c.getTime());
  }

  /**
   * Returns true only when an active network exists and reports itself connected; with no active
   * network (null) the device counts as offline. getActiveNetworkInfo needs the
   * ACCESS_NETWORK_STATE permission.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
  /**
   * More native getters; their results fill versionData, moreAppsData and moreAppsIconData when
   * the class loads.
   */
  native public static String version(); native public static String more(); native public static String more_Icon();

  public static void showSettingsSnackbar(final Activity activity, String showMessage) {
      // Attached to the activity's content view with LENGTH_INDEFINITE, so it stays until it is
      // dismissed or its action is tapped.
      Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), showMessage, BaseTransientBottomBar.LENGTH_INDEFINITE);
      // snackbar_text is the Material Snackbar's message view, looked up here to restyle the text.
      TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
      tv.setTextColor(Color.WHITE);
      tv.setTypeface(Typeface.SERIF);
      snackbar.setAction("Go", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Build intent that displays the App settings screen.
              Intent intent = new Intent();
              intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              // The "package" scheme URI names this app, so the details screen opens on this app's
              // own settings page.
              Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
              intent.setData(uri);
              // Started for a result with settingsRequestCode, so the activity can recognise the
              // return from the settings screen in onActivityResult.
              activity.startActivityForResult(intent, settingsRequestCode);
          }
      });
      snackbar.setActionTextColor(Color.RED);
      snackbar.show();
  }

  public static void showPermissionSnackbar(final Activity activity, final int showRequestCode, final String[] permissions, String showMessage) {
      Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), showMessage,
              BaseTransientBottomBar.LENGTH_INDEFINITE);
      snackbar.setActionTextColor(Color.RED);
      snackbar.setAction("OK", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The answer reaches the activity's onRequestPermissionsResult with showRequestCode,
              // so callers pass the code they check there.
              ActivityCompat.requestPermissions(activity, permissions, showRequestCode);
          }
      });
      TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
      tv.setTextColor(activity.getResources().getColor(R.color.white));
      tv.setTypeface(Typeface.SERIF);
      snackbar.show();
  }

}
