package com.Video.Magic.v.FlyVideo.adclass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a short message, shown while an interstitial ad loads. It cannot be cancelled
 * by the user; the ad code dismisses it once the ad shows or fails.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("Loading Ad...");
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);

        setContentView(layout);
    }
}
