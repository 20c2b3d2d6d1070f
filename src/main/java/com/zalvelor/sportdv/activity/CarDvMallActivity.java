/*
 * Shows the activity_webview layout and loads the URL from the adWebUrl extra into its web view;
 * nothing else is set up.
 */
package com.zalvelor.sportdv.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalvelor.sportdv.R;

// 加载adWebUrl页面
public class CarDvMallActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("adWebUrl"));
    }
}
