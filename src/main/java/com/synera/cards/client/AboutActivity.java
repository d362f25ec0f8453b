/*
 * Fills the shared info layout with the app name as title and, as detail, the installed
 * versionName formatted by the version string resource.
 */
package com.synera.cards.client;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.lek.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        ((TextView) findViewById(R.id.info_title)).setText(R.string.app_name);
        try {
            // Looking up the app's own package is expected to succeed; if it ever fails, onCreate
            // throws and the activity does not open.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.info_detail)).setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
