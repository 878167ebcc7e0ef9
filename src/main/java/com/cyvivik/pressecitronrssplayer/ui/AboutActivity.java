/*
 * Shows the about screen. It inflates its content into the shared main content container and puts
 * the installed version name into the about text. It then wires three buttons: one shares the app
 * through KTSharingUtils, and two open fixed web pages with a view intent, showing a toast instead
 * when no activity can handle it. Button taps and each start of the screen are reported to the
 * inherited mTracker.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivik.feedget.utility.KTSharingUtils;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;
import com.cyvivik.pressecitronrssplayer.R;

public class AboutActivity extends GenericKTActionBarActivity {

    private final static String TAG = "PC:AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finding the main content layout
        final LinearLayout ll = (LinearLayout) findViewById(R.id.main_content);
        // inflating the new layout in the main page
        getLayoutInflater().inflate(R.layout.activity_about, ll, true);

        final TextView aboutTV = (TextView) ll.findViewById(R.id.about_text);

        // If the package lookup fails this stays null, and the text inflated from the layout is
        // left unchanged.
        String versionName = null;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error, version name not available");
        }
        if (!TextUtils.isEmpty(versionName)) {
            // about_text is a format string, and the version name is its only argument.
            aboutTV.setText(getString(R.string.about_text, versionName));
        }

        // Buttons are looked up on the whole activity, not only inside ll.
        final Button shareBt = (Button) findViewById(R.id.share_app_bt);
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject, message and chooser title are passed as string resource ids.
                KTSharingUtils.shareApp(AboutActivity.this, R.string.share_app_subject,
                        R.string.share_app_text, R.string.share_chooser);
                mTracker.trackAction(PresseCitronApplication.PCclickShareApp);
            }
        });

        final Button pcBt = (Button) findViewById(R.id.presse_citron_bt);
        pcBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any app that handles ACTION_VIEW for this web address can open it.
                    final Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.newsblog.example"));
                    startActivity(i);
                    // The tap is tracked only after startActivity returns. If no activity is
                    // found, the exception skips the tracking and the toast is shown instead.
                    mTracker.trackAction(PresseCitronApplication.PCclickPClink);
                } catch (final ActivityNotFoundException e) {
                    Toast.makeText(AboutActivity.this, R.string.no_activity_found_handle,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        final Button cyvivikBt = (Button) findViewById(R.id.cyvivik_bt);
        cyvivikBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.appstudio.example"));
                    startActivity(i);
                    // As with the other link, the tap is counted only when an activity was found.
                    mTracker.trackAction(PresseCitronApplication.PCclickCyvivikLink);
                } catch (final ActivityNotFoundException e) {
                    Toast.makeText(AboutActivity.this, R.string.no_activity_found_handle,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is tracked in onStart, so it is counted again each time the screen returns to
        // the foreground, not only on creation.
        mTracker.trackView(PresseCitronApplication.PCviewAbout);
    }
}
