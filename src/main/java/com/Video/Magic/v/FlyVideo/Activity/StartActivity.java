/*
 * Runs the app's home screen: it wires the start, creation, more, rate and about controls,
 * installs a crash handler, loads a native ad, may show a promoted-app dialog, and schedules a
 * once-a-day alarm. Ad-gated actions go through runActionAfterAd, which stores an action code in
 * pendingAction and replays it through handlePendingAction either at once when offline or when the
 * ad closes. Start and My Creation first check storage permissions, and the two request flags
 * carry that choice across the asynchronous permission request. Back navigation shows an exit
 * dialog fed by moreAppList or uses a press-twice rule. onCreate must call initViews before
 * initServices, because initServices uses the views and helpers that initViews creates.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MoreAppsAdapter;
import app.gallery.AlbumHelper;
import app.media.video.core.common.model.MoreAppItem;
import app.media.video.maker.core.settings.NotificationPrefs;
import app.kit.core.lib.common.tracker.AppTracker;
import app.kit.core.lib.common.util.CrashReporter;
import app.media.util.ShareHelper;

import com.Video.Magic.v.FlyVideo.adclass.AdCallbacks;
import com.Video.Magic.v.FlyVideo.adclass.NativeAds;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.My_Creation_Module.Activity.My_Creation_Activity;
import com.Video.Magic.v.FlyVideo.Notification.DailyAlarmReceiver;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.Services.AppListLoader;
import com.Video.Magic.v.FlyVideo.Services.AppRater;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;
import com.Video.Magic.v.FlyVideo.Services.ErrorLogTask;
import com.Video.Magic.v.FlyVideo.Services.EmailSendTask;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;
import com.Video.Magic.v.FlyVideo.service.ImageCreatorService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    CardView startCard, moreCard, myCreationCard;
    MyApplication application;
    Context activityContext;
    TextView rateUsText, aboutUsText;

    // === Daily alarm ===
    NotificationPrefs alarmGate;
    /**
     * Record which card started a permission request, so onRequestPermissionsResult knows whether
     * to resume the creation list or the image flow once access is granted.
     */
    private boolean myCreationRequested = false;
    private boolean startRequested = false;

    ShareHelper errorReporter;
    AppRater ratingHelper;
    AlbumHelper rateChecker;

    /**
     * Shared by both dialogs. In this class it is filled only by showMoreAppDialog, so while it
     * stays empty the exit dialog is skipped and back leaves at once.
     */
    ArrayList<MoreAppItem> moreAppList = new ArrayList<>();
    AppListLoader appListLoader;
    LinearLayout adContainer;

    /**
     * Action code replayed after an ad: 12 shows the exit dialog and 13 opens SettingsActivity.
     * Any other value does nothing.
     */
    int            pendingAction;
    boolean exitPending;
    Handler exitHandler;
    /**
     * Clears the first-back-press mark, so a second press counts only if it comes within the delay
     * posted in onBackPressed.
     */
    Runnable exitResetTask = () -> exitPending = false;

    AppTracker appTracker;
    String logTag = "_start_activity_";

    /**
     * Called either directly when there is no network or from the ad-closed callback. The action
     * therefore runs after any interstitial has been dismissed.
     */
    private void handlePendingAction() {
        switch (pendingAction) {
            case 12:
                showExitDialog();
                break;
            case 13:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /**
     * Builds a custom exit dialog that offers up to six other apps. The rate and exit buttons both
     * close the dialog and then call callBaseBackPressed so the activity really leaves, while
     * cancel only closes the dialog.
     */
    private void showExitDialog() {
        if (this.moreAppList != null && this.moreAppList.size() > 0) {
            // Shuffles and trims moreAppList in place, because pickRandomApps changes and returns
            // the same list object.
            final ArrayList<MoreAppItem> shuffledAppList = pickRandomApps(moreAppList);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_exit);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            RecyclerView rcMoreApp = dialog.findViewById(R.id.rv_more_app);
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.ratingbar).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = StartActivity.this.getString(R.string.play_store_link) + StartActivity.this.getPackageName();
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    dialog.dismiss();
                    StartActivity.this.callBaseBackPressed();
                }
            });
            dialog.findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = StartActivity.this.getString(R.string.play_store_link) + StartActivity.this.getPackageName();
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    dialog.dismiss();
                    StartActivity.this.callBaseBackPressed();
                }
            });
            dialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    StartActivity.this.callBaseBackPressed();
                }
            });
            rcMoreApp.setLayoutManager(new GridLayoutManager(this, 3));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Each cell is a quarter of the screen width and a quarter taller than it is wide. On
            // a 1080-pixel-wide screen, width is 270 and height is 270 / 4 + 270 = 337 using
            // integer division.
            int itemWidth = metrics.widthPixels / 4;
            int itemHeight = (itemWidth / 4) + itemWidth;
            MoreAppsAdapter adapter = new MoreAppsAdapter(this, shuffledAppList, itemWidth, itemHeight);
            rcMoreApp.setAdapter(adapter);
            dialog.setCancelable(true);
            dialog.show();
        } else {
            // No apps to offer: back leaves at once.
            callBaseBackPressed();
        }
    }

    /**
     * Reloads moreAppList from AppListLoader and advertises one randomly chosen entry. It also
     * fills the list the exit dialog later uses. With an empty or null list it shows nothing.
     */
    private void showMoreAppDialog() {
        moreAppList = appListLoader.getAll();
        if (moreAppList != null && moreAppList.size() > 0) {
            int randomIndex = new Random().nextInt(moreAppList.size());
            final Dialog moreAppDialog = new Dialog(this);
            moreAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            moreAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            moreAppDialog.setContentView(R.layout.dialog_more_app);
            try {
                moreAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            moreAppDialog.setCancelable(true);
            TextView tvAppName = moreAppDialog.findViewById(R.id.tv_app_name);
            TextView tvAppDescription = moreAppDialog.findViewById(R.id.tv_description);
            TextView tvrating = moreAppDialog.findViewById(R.id.tv_rating);
            final TextView btn_install_now = moreAppDialog.findViewById(R.id.tv_install_now);
            TextView btn_not_now = moreAppDialog.findViewById(R.id.tv_not_now);
            final ImageView app_icon = moreAppDialog.findViewById(R.id.iv_aap_icon);
            tvAppName.setText(moreAppList.get(randomIndex).getAppName());
            tvAppDescription.setText(getString(R.string.app_description, moreAppList.get(randomIndex).getAppName()));
            // The icon is a file name resolved against the shared images directory. If that file
            // is absent, the dialog keeps the layout's default image.
            File file = new File(Constent_ServiceCall_Module.imagesDirectory, moreAppList.get(randomIndex).getAppIcon());
            if (file.exists()) {
                app_icon.setImageURI(Uri.parse(file.getAbsolutePath()));
            }
            btn_install_now.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // randomIndex is captured by the listener, so the Play Store link opens the
                    // same app whose name and icon are shown.
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.this.activityContext.getResources().getString(R.string.play_store_link) + StartActivity.this.moreAppList.get(randomIndex).getAppPackage())));
                    moreAppDialog.dismiss();
                }
            });
            btn_not_now.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    moreAppDialog.dismiss();
                }
            });
            // nextInt(9) gives 0 to 8, so the text ranges from 4.1 to 4.9.
            tvrating.setText("4." + (new Random().nextInt(9) + 1));
            moreAppDialog.show();
        }
    }

    /**
     * Must run after setContentView because it looks up views, and before initServices and any
     * click, because errorReporter, rateChecker and alarmGate are created here.
     */
    public void initViews() {
        application = MyApplication.getInstance();
        this.activityContext = this;
        moreCard = findViewById(R.id.cv_more);
        myCreationCard = findViewById(R.id.cv_my_creation);
        startCard = findViewById(R.id.cv_start);
        appListLoader = new AppListLoader(this.activityContext);
        rateUsText = findViewById(R.id.tv_rate_us);
        aboutUsText = findViewById(R.id.tv_about_us);
        adContainer = findViewById(R.id.ll_native_ad_view);
        errorReporter = new ShareHelper(activityContext);
        alarmGate = new NotificationPrefs(this);
        rateChecker = new AlbumHelper(this);


        // When the launching intent carries is_error, the error text is sent as a log entry and an
        // email. This happens only when the network is up and the text is non-empty.
        if (getIntent().getBooleanExtra("is_error", false)) {
            String crash_data = getIntent().getStringExtra("error");
            if (errorReporter.isNetworkAvailable() && crash_data.length() > 0) {
                Log.d(logTag, "Get Error on start: " + crash_data);
                new ErrorLogTask(application.getAppKey(), "E", "3 " + getPackageName(), activityContext.getClass().toString(), crash_data, "", "", "", "");
                new EmailSendTask(Constent_ServiceCall_Module.errorPrefix + "3 " + getPackageName(), errorReporter.buildDeviceReport(this, crash_data).toString());
            }
        }
        if (!getResources().getBoolean(R.bool.is_rateus_active)) {
            rateUsText.setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.is_about_us_active)) {
            aboutUsText.setVisibility(View.GONE);
        }
    }


    /**
     * Attaches this activity as click listener for all five controls, starts launch tracking, then
     * runs the rating prompt logic. The prompt is shown only when AlbumHelper allows it. The daily
     * alarm is scheduled last.
     */
    public void initServices() {
        startCard.setOnClickListener(this);
        myCreationCard.setOnClickListener(this);
        moreCard.setOnClickListener(this);
        rateUsText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);
        appTracker = new AppTracker(this, getApplication().getPackageName(), getResources().getString(R.string.app_name), "3");
        startTracking();

        ratingHelper = new AppRater(StartActivity.this, getApplication().getPackageName(), application.getAppKey(), getResources().getString(R.string.app_name), 3.0f);
        if (rateChecker.shouldRate()) {
            ratingHelper.showRatePrompt();
        }
        ratingHelper.checkRatingStatus();
        ratingHelper.loadRatingState();
        scheduleDailyAlarm();


    }
    /**
     * Without a network no ad can be shown, so the action runs immediately. Otherwise it waits for
     * the ad-closed callback. If the application instance is null, neither path runs.
     */
    public void runActionAfterAd(int action) {
        pendingAction = action;

        if (!errorReporter.isNetworkAvailable()) {
            handlePendingAction();
            return;
        }

        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().getAdManager().showAd(this, new AdCallbacks.AdClosedListener() {
                @Override
                public void onFinished() {
                    handlePendingAction();
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        // When the exit dialog is enabled by resource flag, back goes through the ad path with
        // code 12. Otherwise a first press only arms exitPending, and a second press within 2000
        // ms finishes the activity.
        if (getResources().getBoolean(R.bool.is_exit_aap_dialog_active)) {
          runActionAfterAd(12);
        } else if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            // A fresh Handler is created on each first press. The reset task clears exitPending
            // after two seconds, so a later press starts over.
            exitHandler = new Handler();
            exitHandler.postDelayed(exitResetTask, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        int osVersion = Build.VERSION.SDK_INT;
        Intent intent = null;
        switch (view.getId()) {

            case R.id.cv_start:
                startRequested = true;
                myCreationRequested = false;
                // Runtime permissions apply only from Android M. Below it the flow opens directly,
                // and on M and above it opens only when checkAndRequestPermissions finds nothing
                // missing.
                if (osVersion < Build.VERSION_CODES.M) {
                    openImageFlow();
                } else if (checkAndRequestPermissions()) {
                    openImageFlow();
                }
                break;

            case R.id.cv_my_creation:
                startRequested = false;
                myCreationRequested = true;
                if (osVersion < Build.VERSION_CODES.M) {
                    openMyCreation();
                } else if (checkAndRequestPermissions()) {
                    openMyCreation();
                }
                break;
            case R.id.cv_more:
                runActionAfterAd(13);
                break;
            case R.id.tv_rate_us:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_link) + getApplication().getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.tv_about_us:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Clears the request flag so a later permission result does not reopen this screen.
     */
    private void openMyCreation() {
        myCreationRequested = false;
        startActivity(new Intent(StartActivity.this, My_Creation_Activity.class));
    }

    /**
     * When either video service is already running, it shows ProgressActivity with no transition
     * animation and finishes this screen. Otherwise it opens image selection and clears the
     * application's session state.
     */
    private void openImageFlow() {
        if (isCreatingVideo()) {
            Intent intent = new Intent(StartActivity.this, ProgressActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            Intent intent = new Intent(StartActivity.this, ImageSelectionActivity.class);
            startActivity(intent);
            MyApplication.getInstance().clearSession();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_start);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        initServices();
        loadNativeAd();

        if (getResources().getBoolean(R.bool.is_more_aap_dialog_active)) {
            try {
                showMoreAppDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadNativeAd() {
        new NativeAds().showNative(this, adContainer, NativeAds.NativeType.NATIVE_BIG);
    }

    /**
     * Returns true only when write storage, read storage and account access are all granted.
     * Otherwise it requests just the missing ones with code 2000 and returns false, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        final String PERMISSION_REQUEST_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final String PERMISSION_REQUEST_READ_STORAGE  = Manifest.permission.READ_EXTERNAL_STORAGE;
        final String PERMISSION_REQUEST_GET_ACCOUNTS  = Manifest.permission.GET_ACCOUNTS;
        // This code must match the case 2000 handled in onRequestPermissionsResult.
        final int REQUEST_ID = 2000;

        int writeStoragePermission = ContextCompat.checkSelfPermission(this, PERMISSION_REQUEST_WRITE_STORAGE);
        int readStoragePermission  = ContextCompat.checkSelfPermission(this, PERMISSION_REQUEST_READ_STORAGE);
        int getAccountPermission   = ContextCompat.checkSelfPermission(this, PERMISSION_REQUEST_GET_ACCOUNTS);

        List<String> missing = new ArrayList<>();
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) missing.add(PERMISSION_REQUEST_WRITE_STORAGE);
        if (readStoragePermission  != PackageManager.PERMISSION_GRANTED) missing.add(PERMISSION_REQUEST_READ_STORAGE);
        if (getAccountPermission   != PackageManager.PERMISSION_GRANTED) missing.add(PERMISSION_REQUEST_GET_ACCOUNTS);

        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_ID);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2000:
                // Both storage entries default to granted, so a storage permission absent from
                // this result (because it was already held) does not block the flow. Account
                // access is not checked before resuming.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array means the request was interrupted, so nothing happens and
                // the user must tap again.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)                      {
                        if (startRequested) {
                            openImageFlow();
                        } else if (myCreationRequested) {
                            openMyCreation();
                        }
                    } else {
                        // A rationale is shown only when the system reports the user can still be
                        // asked. In that case OK re-requests. When the user cannot be asked again,
                        // only a toast points them to settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showPermissionDialog("Permission required for this app", (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkAndRequestPermissions();
                                        break;
                                }
                            });
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Calls the superclass back handling directly, bypassing this class's onBackPressed. Without
     * it, the exit dialog buttons would loop back into the ad and exit-dialog path.
     */
    public void callBaseBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tracking is started before the launch event is sent.
     */
    public void startTracking() {
        this.appTracker.start();
        this.appTracker.sendLaunch();
    }

    // Shuffles the list and drops entries until at most six remain.
    private ArrayList<MoreAppItem> pickRandomApps(ArrayList<MoreAppItem> applist) {
        // Each recursive call reshuffles and removes the head element. A list of 9 therefore goes
        // through three removals to reach 6, and a list of 6 or fewer is only shuffled.
        Collections.shuffle(applist);
        if (applist.size() > 6) {
            applist.remove(0);
            applist = pickRandomApps(applist);
        }
        return applist;
    }
    /**
     * Reports true if either the video-creation service or the image-creation service is running.
     */
    private boolean isCreatingVideo() {
        return MyApplication.isServiceRunning(StartActivity.this, CreateVideoService.class)
                || MyApplication.isServiceRunning(StartActivity.this, ImageCreatorService.class);
    }

    /**
     * Does nothing when notifications are disabled in NotificationPrefs.
     */
    private void scheduleDailyAlarm() {
        if (!alarmGate.isEnabled()) return;

        Intent intent = new Intent(this, DailyAlarmReceiver.class);
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists.
        // This lets the code detect an already scheduled alarm and avoid scheduling it again on
        // every launch. Request code 123 and the intent must match the one used below.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 123, intent, PendingIntent.FLAG_NO_CREATE);
        boolean alarmUp = (pendingIntent != null);
        if (!alarmUp) {
            Log.d(logTag, "to be working");
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 123, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            // HOUR is the 12-hour field, so HOUR 1 with AM_PM set to AM gives 01:00:00 of the
            // current day, or of the next day once that has passed, repeating every 24 hours.
            calendar.set(Calendar.HOUR, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.AM_PM, Calendar.AM);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
            // RTC_WAKEUP fires at wall-clock time and wakes the device for DailyAlarmReceiver.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent2);
        }else {
            Log.d(logTag, "Working well");
                }
    }

    /**
     * Both buttons share one listener, so the caller must check which button was pressed. The
     * callback here acts only on the positive button.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", onClickListener);
        builder.setNegativeButton("Cancel", onClickListener);
        builder.create().show();
    }
}
