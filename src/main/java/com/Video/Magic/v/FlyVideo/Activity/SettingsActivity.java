/*
 * Builds the settings screen: a feedback email, a notification switch, an update check, rate-us,
 * more-apps and privacy links, and a native ad. bindViews looks up the views and reads stored
 * config to flag an available update, then setupOptions hides entries switched off in resources
 * and wires the remaining listeners. onCreate runs them in that order because setupOptions uses
 * the views and the notification prefs that bindViews creates. Feedback, notification and
 * update-check clicks go through the shared onClick switch; the other links get their own
 * listeners.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.media.video.maker.core.settings.NotificationPrefs;

import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.Services.AppConfig;
import com.Video.Magic.v.FlyVideo.adclass.NativeAds;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    /**
     * Views that share this activity as click listener; every entry must exist in the layout,
     * since the loop calls setOnClickListener on each one.
     */
    View[] menuItems;
    TextView versionText, newVersionText, updateCheckText, rateUsText, moreAppsText, privacyText;
    LinearLayout notificationLayout,bannerLayout;
    SwitchCompat notificationSwitch;
    NotificationPrefs notificationPrefs;


    View moreAppsDivider, rateUsDivider;


    private void bindViews() {
        context = this;
        notificationLayout = findViewById(R.id.ll_notification);
        notificationSwitch = findViewById(R.id.switch_notification);
        versionText = findViewById(R.id.tv_version_name);
        newVersionText = findViewById(R.id.tv_new_version);
        updateCheckText =  findViewById(R.id.tv_update_check);
        moreAppsText = findViewById(R.id.tv_moreApp);
        rateUsText =  findViewById(R.id.tv_rate_us);
        privacyText = findViewById(R.id.tv_privacy);
        moreAppsDivider = findViewById(R.id.v_1);
        rateUsDivider = findViewById(R.id.v_2);
        bannerLayout=findViewById(R.id.ll_banner);

        menuItems = new View[3];
        menuItems[0] = findViewById(R.id.tv_feedback);
        menuItems[1] = notificationLayout;
        // This is the same view as updateCheckText, so update-check taps reach onClick.
        menuItems[2] = findViewById(R.id.tv_update_check);
        for (View menuItem : menuItems) {
            menuItem.setOnClickListener(this);
        }

        notificationPrefs = new NotificationPrefs(this);

        // Mark the update entry when a newer version with a package name is configured
        if (!AppConfig.getVersionCode(context).equals("")) {
            if (3f < Float.parseFloat(AppConfig.getVersionCode(context))) {
                if (!AppConfig.getAppPackage(context).equals("")) {
                    updateCheckText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vec_one, 0);
                    newVersionText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showNativeAd() {
        new NativeAds().showNative(this, bannerLayout, NativeAds.NativeType.NATIVE_BIG);
    }

    private void setupOptions() {
        if (!getResources().getBoolean(R.bool.is_moreApp_active)) {
            moreAppsDivider.setVisibility(View.GONE);
            moreAppsText.setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.is_rateus_active)) {
            rateUsDivider.setVisibility(View.GONE);
            rateUsText.setVisibility(View.GONE);
        }

        // On API 26 and above the notification row is hidden, though the switch below is still
        // initialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationLayout.setVisibility(View.GONE);
        }
        notificationSwitch.setChecked(notificationPrefs.isEnabled());
        // The listener is attached after setChecked, so setting the initial state does not write
        // back to the prefs.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                notificationPrefs.setEnabled(isChecked);
            }
        });

        versionText.setText("Version 3");
        rateUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });
        moreAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, MoreAppsActivity.class);
                i.putExtra("app_package", getPackageName());
                startActivity(i);
                // Zero transition animations make the switch to the more-apps screen instant.
                overridePendingTransition(0, 0);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    public void openStorePage() {
        // The app's package name is appended to the store link prefix from resources.
        Uri uri = Uri.parse(getResources().getString(R.string.play_store_link) + getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToMarket);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String deviceM = "Device: " + Build.BRAND;
        String modelM = "Model: " + Build.MODEL;
        String androidVersion = "SDK: " + Build.VERSION.SDK;
        switch (v.getId()) {
            // This is the same test as the badge in bindViews: the stored package's store page
            // opens only when all three conditions hold, and every other path opens this app's own
            // store page.
            case R.id.tv_update_check: {
                if (!AppConfig.getVersionCode(context).equals("")) {
                    if (3f < Float.parseFloat(AppConfig.getVersionCode(context))) {
                        if (!AppConfig.getAppPackage(context).equals("")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConfig.getAppPackage(context)));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case R.id.tv_feedback: {
                // A mailto view intent addressed to the Send_to string, with a subject naming the
                // app and version 3 and a body carrying brand, model and SDK level.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("mailto:" + getResources().getString(R.string.Send_to)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to " + getResources().getString(R.string.app_name) + " v3");
                intent.putExtra(Intent.EXTRA_TEXT, "Hello Admin, \n \n \n \n" + deviceM + ", " + modelM + "\nApp Version: " + 3 + "\n" + androidVersion);

                // startActivity throws when no app can handle the mailto intent; the toast reports
                // this instead of letting the exception escape.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getSupportActionBar can return null when the theme has no action bar; the catch lets
        // onCreate continue.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        setupOptions();
        showNativeAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
