/*
 * Shows the about layout with the installed version name, prefixed with V, in tv_version.
 */
package com.zalvelor.sportdv.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvelor.sportdv.R;

// 关于我们：应用名称和版本号
public class WelcomeAboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            // Looks up this app's own package. A version name of 1.2 shows as V1.2. On
            // NameNotFoundException only the stack trace is printed, and tv_version keeps the text
            // the layout gave it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
