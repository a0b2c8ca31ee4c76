/*
 * Shows a full-screen app-open ad when the whole app comes to the foreground, if the ads-on
 * setting is "true". It registers for activity callbacks to track the activity in front and for
 * process lifecycle events to learn when the app starts. onStart shows a loaded ad on that
 * activity or requests one. A loaded ad stays in appOpenAd until shown; dismissal or a failure to
 * show clears it and loads the next, and loadAd skips loading while an unused ad is held.
 */
package com.Video.Magic.v.FlyVideo.adclass;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so it is shared by all instances; it is set once the ad is on screen and cleared on
     * dismissal, which blocks a second show while one is up.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        // Both registrations are needed: the activity callbacks supply currentActivity, and the
        // process lifecycle drives onStart.
        myApplication.registerActivityLifecycleCallbacks(this);
        Log.d("AppOpenManager", "AppOpenManager: ");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
    private AdRequest createAdRequest(){return new AdRequest.Builder().build();}

    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return; }
        // A failed load leaves appOpenAd null, so the next foreground start tries again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                AppOpenManager.this.appOpenAd = appOpenAd; }
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {}};
        AdRequest request = createAdRequest();
        AppOpenAd.load(myApplication, AdPrefs.getAppOpenId(currentActivity),request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback); }

    public boolean isAdAvailable() {return appOpenAd != null; }

    public void showAdIfAvailable(){
        // When no ad can be shown, a load is started so one is ready at the next foreground start.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd(); }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A spent ad is dropped, as on dismissal, and a new one requested.
                            appOpenAd = null;
                            loadAd(); }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true; }};
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Started and resumed both record the activity, so an ad is shown over the one in front.
        currentActivity = activity; }
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity; }
    @Override
    public void onActivityStopped(@NonNull Activity activity) {}
    @Override
    public void onActivityPaused(@NonNull Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Any destroyed activity clears the reference, whether or not it was the current one.
        currentActivity = null; }

    /**
     * The process lifecycle sends ON_START when the app as a whole enters the foreground, not for
     * each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if(AdPrefs.getIsAdShow(currentActivity).equalsIgnoreCase("true")){
            showAdIfAvailable(); Log.d("AppOpenManager", "onStart"); }
    }
}
