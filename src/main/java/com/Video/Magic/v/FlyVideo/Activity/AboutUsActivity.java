/*
 * Shows the about layout. Tapping the privacy link opens the address from the privacy_policy_link
 * string in whichever app handles ACTION_VIEW for it.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.Video.Magic.v.FlyVideo.R;

/**
 * Plain screen about the app: its name, its version and the privacy policy link.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        findViewById(R.id.tv_privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                // With this flag, the viewer is started in a task of its own rather than on top of
                // this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }
}
