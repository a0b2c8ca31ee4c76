/*
 * Keeps the ad settings and ad-load counters in the app's default SharedPreferences, so any caller
 * with any Context reads and writes the same store. Setters save ad unit IDs, the show-sequence
 * code and the on/off flags as strings. The ID getters return values from string resources unless
 * the live-mode flag is "true", and then return the stored values instead. Banner, rectangle and
 * interstitial IDs may be stored as comma-separated lists, and the matching counter, raised by the
 * increment methods, picks the entry, so incrementing between reads rotates through the list.
 * Nothing is cached: each call fetches the preferences again, and each write uses apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.Video.Magic.v.FlyVideo.adclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Video.Magic.v.FlyVideo.R;

public class AdPrefs {

    /**
     * Keys for long counters, each read as 0 when never written. The per-network ones index into
     * the comma-separated ID lists; the two "all" ones are not tied to any list.
     */
    private static String keyAdmobBannerCount = "key_ad_load_count_ad_mob_banner";
    private static String keyAdmobInterCount = "key_ad_load_count_ad_mob_inter";
    private static String keyFbBannerCount = "key_ad_load_count_fb_banner";
    private static String keyFbRectangleCount = "key_ad_load_count_fb_rectangle";
    private static String keyAllBannerCount = "key_ad_load_count_all_banner";
    private static String keyFbInterCount = "key_ad_load_count_fb_inter";
    private static String keyAllInterCount = "key_ad_load_count_all_inter";

    /**
     * Keys for string settings; the live-mode, ad-show and splash flags are kept as text and
     * compared to "true" ignoring case, not stored as booleans.
     */
    private static String prefAdmobBanner = "admob_banner";
    private static String prefAdmobInter = "admob_inter";
    private static String prefAdmobReward = "admob_reward";
    private static String prefAdmobAppOpen = "admob_app_open";
    private static String prefAdmobNative = "admob_native";
    private static String prefAdmobNativeTemplateId = "admob_native_template_id";
    private static String prefFbBanner = "fb_banner";
    private static String prefFbRectangle = "fb_rectangle";
    private static String prefFbInter = "fb_inter";
    private static String prefFbNative = "fb_native";
    private static String prefAdShowSequence = "ad_show_sequence";
    private static String prefIsAdShow = "key_is_ad_show";
    private static String prefIsLiveMode = "key_is_live_mode";
    private static String prefIsSplashAdShow = "key_is_splash_ad_show";

    /**
     * Uses the default preferences file, so these values share one store with any other code that
     * opens that file through PreferenceManager.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A counter that was never written reads as 0, so the first rotation pick is the first list
     * entry.
     */
    public static long getAdmobBannerCount(Context context) { return getPrefs(context).getLong(keyAdmobBannerCount,0); }
    public static long getAdmobInterCount(Context context) { return getPrefs(context).getLong(keyAdmobInterCount,0); }
    public static long getAllBannerCount(Context context) { return getPrefs(context).getLong(keyAllBannerCount,0); }
    public static long getAllInterCount(Context context) { return getPrefs(context).getLong(keyAllInterCount,0); }
    public static long getFbBannerCount(Context context) { return getPrefs(context).getLong(keyFbBannerCount,0); }
    public static long getFbInterCount(Context context) { return getPrefs(context).getLong(keyFbInterCount,0); }
    public static long getFbRectangleCount(Context context) { return getPrefs(context).getLong(keyFbRectangleCount,0); }

    /**
     * In live mode returns the stored app-open ID, or an empty string if none was saved; in any
     * other mode, including an unset flag, returns the resource ID.
     */
    public static String getAppOpenId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true"))
            return getPrefs(context).getString(prefAdmobAppOpen, "");
        else
            return context.getResources().getString(R.string.google_app_open_ad_id);
    }
    public static String getAdmobBannerId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true")) {
            // Splits the stored list on commas; an unset value splits into a single empty string,
            // so the result is then empty rather than the resource ID.
            String [] id = getPrefs(context).getString(prefAdmobBanner, "").split(",");
            // The counter picks the entry by modulo: with "a,b,c" stored and a count of 4, 4 % 3 =
            // 1 returns "b". The cast to int applies to the count before the modulo.
            return id[(int)getAdmobBannerCount(context)%id.length];
        }
        else {
            return context.getResources().getString(R.string.google_banner_ad_id);
        }
    }

    public static String getAdmobInterId(Context context) {
        String [] id = getPrefs(context).getString(prefAdmobInter, "").split(",");
        // The log line reads the counter and the list entry before the mode check, so it runs in
        // both modes.
        Log.d("__Shared_pref__", "GetAdMobInter:count "+getAdmobInterCount(context)+" id "+id[(int)getAdmobInterCount(context)%id.length]+" len"+id.length);
        if(getIsLiveMode(context).equalsIgnoreCase("true"))
            return id[(int)getAdmobInterCount(context)%id.length];
        else
            return context.getResources().getString(R.string.google_interstitial_ad_id);
    }

    public static String getAdmobNativeId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true"))
            return getPrefs(context).getString(prefAdmobNative, "");
        else
            return context.getResources().getString(R.string.google_native_ad_id);
    }

    /**
     * In live mode a missing stored template ID falls back to the same resource value the other
     * branch returns.
     */
    public static String getAdmobNativeTemplateId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true"))
            return getPrefs(context).getString(prefAdmobNativeTemplateId, context.getResources().getString(R.string.google_native_ad_template_id));
        else
            return context.getResources().getString(R.string.google_native_ad_template_id);
    }

    /**
     * Returns the code as stored; BannerAds and NativeAds act only on "1" to "6", and the empty
     * default matches none of them, so nothing is shown.
     */
    public static String getAdShowSequence(Context context) {
        return getPrefs(context).getString(prefAdShowSequence, "");
    }

    public static String getFbBannerId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true")) {
            // Same rotation as the AdMob banner list, but indexed by the Facebook banner counter.
            String [] id = getPrefs(context).getString(prefFbBanner, "").split(",");
            return id[(int)getFbBannerCount(context)%id.length];
        }
        else
            return context.getResources().getString(R.string.fb_banner_id);
    }

    public static String getFbInterId(Context context) {
        String [] id = getPrefs(context).getString(prefFbInter, "").split(",");
        Log.d("__Shared_pref__", "GetFbInter:count "+getFbInterCount(context)+" id "+id[(int)getFbInterCount(context)%id.length]+" len"+id.length);
        if(getIsLiveMode(context).equalsIgnoreCase("true"))
            return id[(int)getFbInterCount(context)%id.length];
        else
            return context.getResources().getString(R.string.fb_inter);
    }

    public static String getFbNativeId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true"))
            return getPrefs(context).getString(prefFbNative, "");
        else
            return context.getResources().getString(R.string.fb_native);
    }

    public static String getFbRectangleId(Context context) {
        if(getIsLiveMode(context).equalsIgnoreCase("true")) {
            // Rectangles keep their own list and counter, separate from the small Facebook banner
            // ones.
            String [] id = getPrefs(context).getString(prefFbRectangle, "").split(",");

            return id[(int)getFbRectangleCount(context)%id.length];
        }
        else
            return context.getResources().getString(R.string.fb_rectangle_id);
    }

    /**
     * Defaults to "false", so ads stay off until setIsAdShow stores "true".
     */
    public static String getIsAdShow(Context context) { return getPrefs(context).getString(prefIsAdShow, "false"); }

    /**
     * Defaults to "false"; any value other than "true", in any letter case, keeps every ID getter
     * on resource IDs.
     */
    public static String getIsLiveMode(Context context) { return getPrefs(context).getString(prefIsLiveMode, "false"); }

    public static String getIsSplashAdShow(Context context) { return getPrefs(context).getString(prefIsSplashAdShow, "false"); }


    /**
     * Reads the current value and writes value + 1 through apply(); the new count is visible to
     * getters in this process at once, which BannerAds relies on when it raises the AdMob banner
     * count before reading the ID.
     */
    public static void incrementAdmobBannerCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyAdmobBannerCount, getPrefs(context).getLong(keyAdmobBannerCount, 0) + 1);
        edit.apply();
    }

    public static void incrementAdmobInterCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyAdmobInterCount, getPrefs(context).getLong(keyAdmobInterCount, 0) + 1);
        edit.apply();
    }

    /**
     * The total raised by every banner and native request, whatever the network; its parity picks
     * the network for sequences 5 and 6.
     */
    public static void incrementAllBannerCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyAllBannerCount, getPrefs(context).getLong(keyAllBannerCount, 0) + 1);
        edit.apply();
    }

    public static void incrementAllInterCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyAllInterCount, getPrefs(context).getLong(keyAllInterCount, 0) + 1);
        edit.apply();
    }

    public static void incrementFbBannerCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyFbBannerCount, getPrefs(context).getLong(keyFbBannerCount, 0) + 1);
        edit.apply();
    }

    public static void incrementFbRectangleCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyFbRectangleCount, getPrefs(context).getLong(keyFbRectangleCount, 0) + 1);
        edit.apply();
    }

    public static void incrementFbInterCount(Context context){
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(keyFbInterCount, getPrefs(context).getLong(keyFbInterCount, 0) + 1);
        edit.apply();
    }

    /**
     * Setters overwrite the whole value; the banner, rectangle and interstitial setters accept a
     * comma-separated list to enable rotation.
     */
    public static void setAppOpenId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdmobAppOpen, str);
        edit.apply();
    }

    public static void setAdmobBannerId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdmobBanner, str);
        edit.apply();
    }

    public static void setAdmobInterId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdmobInter, str);
        edit.apply();
    }

    public static void setAdmobNativeId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdmobNative, str);
        edit.apply();
    }

    public static void setAdmobNativeTemplateId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdmobNativeTemplateId, str);
        edit.apply();
    }

    public static void setAdmobRewardId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdmobReward, str);
        edit.apply();
    }

    /**
     * Stores the code read by BannerAds.showBanner and NativeAds.showNative to choose the network
     * and fallback path.
     */
    public static void setAdShowSequence(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefAdShowSequence, str);
        edit.apply();
    }

    public static void setFbBannerId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefFbBanner, str);
        edit.apply();
    }

    public static void setFbInterId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefFbInter, str);
        edit.apply();
    }

    public static void setFbNativeId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefFbNative, str);
        edit.apply();
    }

    public static void setFbRectangleId(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefFbRectangle, str);
        edit.apply();
    }

    public static void setIsAdShow(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefIsAdShow, str);
        edit.apply();
    }

    /**
     * Switches every ID getter between stored and resource values; only "true", compared ignoring
     * case, selects the stored values.
     */
    public static void setIsLiveMode(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefIsLiveMode, str);
        edit.apply();
    }

    public static void setIsSplashAdShow(Context context, String str) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(prefIsSplashAdShow, str);
        edit.apply();
    }
}
