package com.prirabex.subx.rkst;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page: the toolbar title comes from the extra "title", the page from the extra "url".
 */
public class Browser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(pageTitle());

        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in another browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(pageUrl());
    }

    protected String pageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
