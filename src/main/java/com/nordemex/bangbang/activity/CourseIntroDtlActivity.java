/*
 * Reads the course level from the starting intent, formats it into the intro URL resource and
 * loads that page in a JavaScript-enabled WebView.
 */
package com.nordemex.bangbang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordemex.bangbang.R;

/**
 * Course detail: shows the intro page of the level chosen in CourseIntroActivity; back returns.
 */
public class CourseIntroDtlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_intro_dtl);

        // If no level extra is passed, level 1 is shown.
        int courseLevel = getIntent().getIntExtra("EXTRA_NAME_COURSE_LEVEL", 1);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // opening an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.course_intro_url_format, courseLevel));
    }
}
