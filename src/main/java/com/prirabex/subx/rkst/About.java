/*
 * Shows the About screen under a toolbar titled 关于, with the installed version name filled into
 * the currversion string.
 */
package com.prirabex.subx.rkst;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * The app's name, its version and a line about it.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("关于");

        // If the package lookup throws, curver stays "" and the version line is still set, with
        // the version left empty.
        String curver = "";
        try {
            curver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.curver)).setText(String.format(getString(R.string.currversion), curver));
    }
}
