/*
 * Stores a few app-wide flags and strings in the default SharedPreferences, with one static getter
 * and setter pair per key. Every accessor goes through prefs(context), so all keys live in one
 * preferences file. Each setter uses apply(), which updates memory at once and writes to disk in
 * the background. A key that was never written gives its default: the first-run flags read true,
 * the never-ask flag reads false, the version code reads "1", the call date reads "NULL", and the
 * package and details read as empty strings.
 */
package com.Video.Magic.v.FlyVideo.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppConfig {

  /**
   * These strings are the stored preference names, so renaming one leaves any value saved under
   * the old name unread.
   */
  public static String appInstalledKey = "App Installed First Time";
  public static String versionCodeKey = "Version code";
  public static String versionDetailsKey = "Version details";
  public static String appPackageKey = "App Package Name";
  public static String versionCallDateKey = "Version call date";
  public static String neverAskUpdatesKey = "Never ask for updates";
  public static String moreAppFirstTimeKey = "More app Call first time";

  public static String getAppPackage(Context context) {
    return prefs(context).getString(appPackageKey, "");
  }

  public static void setAppPackage(Context context, String packageName) {
    prefs(context).edit().putString(appPackageKey, packageName).apply();
  }

  public static boolean isAppInstalledFirstTime(Context context) {
    // Reads true until setAppInstalledFirstTime stores a value, so a fresh install counts as first
    // time.
    return prefs(context).getBoolean(appInstalledKey, true);
  }

  public static void setAppInstalledFirstTime(Context context, boolean state) {
    SharedPreferences.Editor editor = prefs(context).edit();
    editor.putBoolean(appInstalledKey, state);
    editor.apply();
  }

  public static boolean isNeverAskForUpdates(Context context) {
    return prefs(context).getBoolean(neverAskUpdatesKey, false);
  }

  public static void setNeverAskForUpdates(Context context, boolean state) {
    SharedPreferences.Editor editor = prefs(context).edit();
    editor.putBoolean(neverAskUpdatesKey, state);
    editor.apply();
  }

  /**
   * Package-private, so other classes in this package reach the same default preferences file for
   * the given context.
   */
  static SharedPreferences prefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static String getVersionCode(Context context) {
    // The version code is kept as a string, and "1" comes back before any setVersionCode call.
    return prefs(context).getString(versionCodeKey, "1");
  }

  public static void setVersionCode(Context context, String versionCode) {
    prefs(context).edit().putString(versionCodeKey, versionCode).apply();
  }

  public static String getVersionDetails(Context context) {
    return prefs(context).getString(versionDetailsKey, "");
  }

  public static void setVersionDetails(Context context, String versionDetails) {
    prefs(context).edit().putString(versionDetailsKey, versionDetails).apply();
  }

  public static String getVersionCallDate(Context context) {
    // The default is the literal text "NULL", not a null reference, so a caller can compare
    // against "NULL" to see that no date was ever stored.
    return prefs(context).getString(versionCallDateKey, "NULL");
  }

  public static void setVersionCallDate(Context context, String state) {
    SharedPreferences.Editor editor = prefs(context).edit();
    editor.putString(versionCallDateKey, state);
    editor.apply();
  }

  public static boolean isMoreAppFirstTime(Context context) {
    return prefs(context).getBoolean(moreAppFirstTimeKey, true);
  }

  public static void setMoreAppFirstTime(Context context, boolean state) {
    SharedPreferences.Editor editor = prefs(context).edit();
    editor.putBoolean(moreAppFirstTimeKey, state);
    editor.apply();
  }
}
