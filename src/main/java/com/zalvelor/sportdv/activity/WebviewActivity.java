/*
 * Shows the activity_webview layout, puts the title extra in tv_title and loads the url extra in
 * the web view. Both extras are read once in onCreate, so showing another page needs a new Intent.
 */
package com.zalvelor.sportdv.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvelor.sportdv.R;

// 显示标题并加载url
public class WebviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
