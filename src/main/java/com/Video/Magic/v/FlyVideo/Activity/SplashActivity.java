/*
 * Runs at launch: fetches an ad configuration, stores it, then either shows an interstitial or
 * moves on to StartActivity. With a connection, onCreate requests JSON from the ad_config resource
 * URL; the response writes each key present into AdPrefs and then decides whether to load an
 * interstitial. Every outcome, whether request error, exception, ad closed, ad failed, ads off or
 * no network after 1.5 s, ends in goToStartScreen. Back presses are ignored so the user cannot
 * leave while this is pending.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.adclass.AdPrefs;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    Context context;
    String logTag = "Splash_activity";
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        try {
            // getSupportActionBar can return null when there is no action bar; the catch keeps
            // startup going.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This checks only the active network's state, not whether the config URL is reachable, so
        // onError still has to handle failed requests.
        if (isNetworkAvailable()) {

            // Fetch the ad configuration and store each known key
            AndroidNetworking.get(getResources().getString(R.string.ad_config))
                    .setPriority(Priority.HIGH)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError anError) {

                    Log.d(logTag, "onError: " + anError.getMessage());
                    goToStartScreen();

                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, "onResponse: " + response);
                    try {

                        // A key missing from the response leaves the value stored earlier
                        // unchanged, and the decision below reads from AdPrefs, so it can rest on
                        // those older values.
                        if (response.has("admob_banner"))
                            AdPrefs.setAdmobBannerId(context, response.getString("admob_banner"));

                        if (response.has("admob_inter"))
                            AdPrefs.setAdmobInterId(context, response.getString("admob_inter"));

                        if (response.has("admob_reward"))
                            AdPrefs.setAdmobRewardId(context, response.getString("admob_reward"));

                        if (response.has("admob_app_open"))
                            AdPrefs.setAppOpenId(context, response.getString("admob_app_open"));

                        if (response.has("admob_native"))
                            AdPrefs.setAdmobNativeId(context, response.getString("admob_native"));

                        if (response.has("admob_native_template_id"))
                            AdPrefs.setAdmobNativeTemplateId(context, response.getString("admob_native_template_id"));

                        if (response.has("facebook_banner"))
                            AdPrefs.setFbBannerId(context, response.getString("facebook_banner"));

                        if (response.has("facebook_rectangle"))
                            AdPrefs.setFbRectangleId(context, response.getString("facebook_rectangle"));

                        if (response.has("facebook_inter"))
                            AdPrefs.setFbInterId(context, response.getString("facebook_inter"));

                        if (response.has("facebook_native"))
                            AdPrefs.setFbNativeId(context, response.getString("facebook_native"));

                        if (response.has("ad_show_sequance"))
                            AdPrefs.setAdShowSequence(context, response.getString("ad_show_sequance"));

                        if (response.has("is_add_show"))
                            AdPrefs.setIsAdShow(context, response.getString("is_add_show"));

                        if (response.has("is_livemode"))
                            AdPrefs.setIsLiveMode(context, response.getString("is_livemode"));

                        if (response.has("is_splash_ad_show"))
                            AdPrefs.setIsSplashAdShow(context, response.getString("is_splash_ad_show"));


                        // The interstitial loads only when is_add_show and is_splash_ad_show both
                        // equal "true" ignoring case and ad_show_sequance is not "2"; for example
                        // "TRUE", "true" and "1" load it, while a sequence of "2" goes straight to
                        // the start screen.
                        if (AdPrefs.getIsAdShow(context).equalsIgnoreCase("true") && AdPrefs.getIsSplashAdShow(context).equalsIgnoreCase("true"))
                            if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("2"))
                                goToStartScreen();
                            else
                                loadInterstitial();

                        else
                            goToStartScreen();

                    } catch (Exception ex) {
                        // This also covers exceptions from getString and the AdPrefs reads, so
                        // startup always continues.
                        ex.printStackTrace();
                        goToStartScreen();

                    }

                }
            });

        } else {

            Log.d(logTag, "onCreate:no internet ");
            // Without a connection the splash stays up for 1.5 s before moving on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToStartScreen();
                }
            }, 1500);

        }


    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network at all, or when one exists but is not connected.
        return (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager
                .getActiveNetworkInfo().isConnected());
    }


    private void goToStartScreen() {

        startActivity(new Intent(SplashActivity.this, StartActivity.class));
        // finish removes the splash from the back stack, so pressing back on StartActivity does
        // not return here.
        finish();

    }

    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(SplashActivity.this);
        // Uses the interstitial ID stored from the config, or whatever AdPrefs held from before
        // when the response lacked it.
        interstitialAd.setAdUnitId(AdPrefs.getAdmobInterId(context));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        if (interstitialAd.getAdListener() == null) {

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(logTag, "onAdClosed: ");
                    goToStartScreen();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    super.onAdFailedToLoad(e);
                    Log.d(logTag, "onAdFailedToLoad: ");
                    goToStartScreen();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(logTag, "onAdLoaded: ");
                    // The ad is shown as soon as it loads; closing it, like a load failure,
                    // continues to the start screen.
                    interstitialAd.show();
                }

            });
        }
    }
}
