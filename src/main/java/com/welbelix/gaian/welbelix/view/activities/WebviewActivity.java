/*
 * Shows a live forecast page in a WebView with JavaScript enabled, loading the URL returned by
 * UtilDeclarartions.getLiveURL. MyWebViewClient keeps link navigation inside the view and drives
 * the progress indicator, showing it when each page starts loading and hiding it when the page
 * finishes. Up and back both close the activity instead of stepping back through the page history.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

public class WebviewActivity extends AppCompatActivity {

    WebView web;
    ProgressBarHandler progressBarHandler;

    private TextView mTitle;
    Toolbar toolbar;
    private String mUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        progressBarHandler=new ProgressBarHandler(this);
        web=(WebView)findViewById(R.id.webview);
        getSupportActionBar();
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle= (TextView) findViewById(R.id.toolbar_title);
        UtilDeclarartions.setFont(mTitle,1);

        web.getSettings();
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        mUrl=UtilDeclarartions.getLiveURL(this);

        // This second setFont call runs after the one above, so it decides the title's font.
        UtilDeclarartions.setFont(mTitle,4);
        mTitle.setTextSize(20);
        mTitle.setText("Live Forecast");

        // This replaces the plain WebViewClient set earlier, because only the last client set is
        // used.
        web.setWebViewClient(new MyWebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        // The value is a percentage, so pages first open zoomed to 150%.
        web.setInitialScale(150);
        web.loadUrl(mUrl);
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // getScale returns a factor, and multiplying it by 100 turns it into the percent form
            // setInitialScale expects. For example, a factor of 1.5 becomes 150, so the next page
            // opens at the current zoom.
            view.setInitialScale((int) (view.getScale() * 100));
            view.loadUrl(url);
            // Returning true after loading the URL here keeps links inside this WebView rather
            // than handing them to an external browser.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The indicator is shown for every page start, including links followed through
            // shouldOverrideUrlLoading, and onPageFinished hides it again.
            progressBarHandler.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBarHandler.hide();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {

        // Calling finish() without super means back always closes the screen; it never walks back
        // through the WebView's history.
        finish();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
