/*
 * Shows the about page bundled in the app's assets in a web view; init configures the view once in
 * onCreate, and the page is reloaded on each resume.
 */
package com.dorsatix.velneria;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorsatix.velneria.uielements.TitledActivity;

public class DeveloperActivity extends TitledActivity {

    WebView mWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.developer);

        mWeb = (WebView)findViewById(R.id.developer);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate reloads the page every time the activity comes back
        // to the foreground.
        mWeb.loadUrl("file:///android_asset/about.html");
    }

    private void init() {

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setLightTouchEnabled(true);
        mWeb.getSettings().setCacheMode(0);
        mWeb.setFocusable(true);
        mWeb.setFocusableInTouchMode(true);
    }

}
