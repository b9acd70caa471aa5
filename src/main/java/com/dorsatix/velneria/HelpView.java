/*
 * Shows help HTML from Help in a WebView, inserting the stylesheet text from Style just before the
 * closing head tag when both are present. The texts are read in onCreate and again on the loader
 * thread, which then posts the page to the WebView on the UI thread and replaces the progress bar
 * with it.
 */
package com.dorsatix.velneria;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorsatix.velneria.helper.Help;
import com.dorsatix.velneria.helper.Style;
import com.dorsatix.velneria.uielements.TitledActivity;

public class HelpView extends TitledActivity {

    Context context;
    ProgressBar helpLoader;
    WebView helpView;
    String cssString = "";
    String helpString = "";
    /**
     * Reads the texts off the main thread, then posts the view work back with runOnUiThread,
     * because views may only be touched on the UI thread.
     */
    Thread loader = new Thread(new Runnable() {

        @Override
        public void run() {
            Style style = new Style(context);
            if (style.checkFile())
                cssString = style.getStyle();
            Help help = new Help(context);
            if (help.checkFile())
                helpString = help.getHelp();
            // Injects only when both strings are non-empty; "<head></head>" becomes "<head>" + css
            // + "</head>".
            if (!cssString.equals("") && !helpString.equals("")) {
                helpString = helpString.replace("</head>", cssString + "</head>");
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    helpView.loadDataWithBaseURL("x-data://base", helpString,
                            "text/html", "utf-8", null);
                    helpLoader.setVisibility(View.GONE);
                    helpView.setVisibility(View.VISIBLE);
                    helpView.getSettings().setBuiltInZoomControls(true);
                }
            });
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_help);
        // context and both views must be assigned before loader.start, because the thread reads
        // all three.
        context = this;
        helpView = (WebView) findViewById(R.id.help_content);
        helpLoader = (ProgressBar) findViewById(R.id.help_progress);
        Style style = new Style(context);
        if (style.checkFile())
            cssString = style.getStyle();
        Help help = new Help(context);
        if (help.checkFile())
            helpString = help.getHelp();
        if (!cssString.equals("") && !helpString.equals("")) {
            helpString = helpString.replace("</head>", cssString + "</head>");
        }
        loader.start();

    }
}
