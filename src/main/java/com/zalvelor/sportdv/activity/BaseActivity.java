/*
 * Shared Activity superclass of the screens here; it adds nothing to Activity.
 */
package com.zalvelor.sportdv.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
