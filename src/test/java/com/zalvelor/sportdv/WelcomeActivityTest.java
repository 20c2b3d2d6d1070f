/*
 * Robolectric tests for WelcomeActivity's first-run flow: a consent dialog that writes the
 * agreement flag and a language value through SPUtil, a storage permission request, and the move
 * to WelcomeSecondActivity. Each test starts the activity through launch() and then reads the
 * shown dialog, the stored settings, or the permission and activity requests recorded by the
 * activity's shadow. The later-launch tests write the agreement flag before launching, so the
 * dialog is skipped.
 */
package com.zalvelor.sportdv;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import com.zalvelor.sportdv.dv.WelcomeActivity;
import com.zalvelor.sportdv.dv.WelcomeSecondActivity;
import com.zalvelor.sportdv.dv.entity.SettingKey;
import com.zalvelor.sportdv.dv.utils.SPUtil;
import com.zalvelor.sportdv.dv.view.CommonDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the activity with the package's launcher intent, so it gets the same intent as when
     * opened from the home screen; setup() runs it through create, start and resume.
     */
    private WelcomeActivity launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
    }

    @Test
    public void firstLaunchAgreeStoresConsentOnlyWhenTickedThenAsksPermissions() {
        WelcomeActivity activity = launch();
        // The cast only works because the activity shows a CommonDialog as soon as it has been set
        // up on a first launch.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Pressing agree while the box is unticked must keep the dialog open, store nothing (the
        // default 0 comes back), and request no permission.
        dialog.findViewById(R.id.positive).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, SPUtil.get(app, SettingKey.aggree, 0));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ((CheckBox) dialog.findViewById(R.id.agree)).setChecked(true);
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, SPUtil.get(app, SettingKey.aggree, 0));
        // The default of 100 tells a missing value apart from a stored 0; under the default,
        // non-Chinese test locale, agreeing stores language 0.
        assertEquals(0, SPUtil.get(app, SettingKey.device_luaguage, 100));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is what the activity must use, so that its onRequestPermissionsResult
        // matches the request.
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * The zh-rCN qualifier makes the configuration locale Simplified Chinese, and the same
     * agreement then stores language 1 instead of 0.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void agreeOnAChineseLocaleStoresLanguageOne() {
        launch();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.agree)).setChecked(true);
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(1, SPUtil.get(app, SettingKey.device_luaguage, 100));
    }

    @Test
    public void disagreeClosesTheApp() {
        WelcomeActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchSkipsTheDialogAndDeniedPermissionsStillOpenTheMainScreen() {
        // Storing the flag as 1 before launch stands for consent given on an earlier run, so no
        // dialog may appear.
        SPUtil.putAndApply(app, SettingKey.aggree, 1);
        WelcomeActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Clearing recorded starts ensures the activity checked below was started by the
        // permission result, not by anything earlier.
        shadowOf(activity).clearNextStartedActivities();

        // The denial is fed back with the activity's own request code and permissions; even then
        // it must open the main screen and finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(WelcomeSecondActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedPermissionsOpenTheMainScreenAfterTwoSeconds() throws Exception {
        SPUtil.putAndApply(app, SettingKey.aggree, 1);
        // With the permission already granted, the activity must not request it and must move on
        // by itself after a delay.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final WelcomeActivity activity = launch();
        long start = System.currentTimeMillis();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Loop.until(() -> activity.isFinishing());
        // At least 1900 ms of wall-clock time must pass between launch and finishing, which is 100
        // ms below the two seconds in the test's name.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals(WelcomeSecondActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
