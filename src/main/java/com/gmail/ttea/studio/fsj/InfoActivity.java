/*
 * Shows the app version and a device description (manufacturer, model, OS release and API level)
 * above the shared bottom bar, and loads a banner ad. The most recently created instance is kept
 * in a static field and returned by getContext.
 */
package com.gmail.ttea.studio.fsj;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class InfoActivity extends AppCompatActivity {

    private static Context context;
    private AdView mAdView;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by each new instance, so getContext returns whichever one was created last.
        context = this;
        setContentView(R.layout.activity_info);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavViewBar);
        Helper.setupBottomNavigationView(this, bottomNavigationView);

        TextView tvAppVersion = findViewById(R.id.tv_info_app_version);
        TextView tvDeviceDesc = findViewById(R.id.tv_info_device_desc);

        // The text is set only on first creation; when the activity is re-created with saved
        // state, these calls are skipped.
        if (savedInstanceState == null) {
            String appVersion = String.format(getResources().getString(R.string.info_app_version),
                    "5.3");
            tvAppVersion.setText(appVersion);

            String deviceDesc = "Manufacturer: " + Build.MANUFACTURER +
                    "\nFilesModel: " + Build.MODEL + "\nOS Version: " + Build.VERSION.RELEASE +
                    " (API: " + Build.VERSION.SDK_INT + ")";
            tvDeviceDesc.setText(deviceDesc);


        }

        mAdView = findViewById(R.id.adview_info_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
