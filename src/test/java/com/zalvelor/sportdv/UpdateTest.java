/*
 * Robolectric tests of the version check that follows Connect. A newer server version shows an
 * update dialog whose positive button enqueues the APK download; a failed download then shows a
 * toast, and a successful one starts the installer. Later lets the camera heartbeat go on, and a
 * server reporting 1.0 shows no dialog. StandIns.Update and StandIns.Camera objects are started on
 * fixed ports and stopped in finally blocks. The helpers wait for the update dialog and count
 * heartbeat commands.
 */
package com.zalvelor.sportdv;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zalvelor.sportdv.dv.WelcomeSecondActivity;
import com.zalvelor.sportdv.dv.entity.SettingKey;
import com.zalvelor.sportdv.dv.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers LegacyStorageRequest for every test in this class, so download requests can target a
 * public folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.LegacyStorageRequest.class)
public class UpdateTest {
    /** The storage of an app that targets SDK 28: any public folder, not only the standard ones of SDK 29's shadow. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves the public folder for dirType, creates it if needed and sets the
            // destination from that base. The real Request is returned so that calls can be
            // chained.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Passed to StandIns.Update and expected back as the URI of the enqueued download.
     */
    private static final String APK = "http://127.0.0.1:18081/sportdv-2.0.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    private AlertDialog connectAndWaitForUpdateDialog(WelcomeSecondActivity activity) throws Exception {
        ConnectTest.connect(activity);
        // Polls until a non-progress AlertDialog is the latest dialog, then fetches it again,
        // since the lambda cannot return it.
        Loop.until(() -> updateDialog() != null);
        return updateDialog();
    }

    private static AlertDialog updateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a loading dialog shown while connecting would
        // otherwise count as the update prompt.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private static int heartbeats(StandIns.Camera camera) {
        // Counts the entries equal to 3016, the heartBeat command code, while holding the list's
        // monitor.
        synchronized (camera.commands) {
            return Collections.frequency(camera.commands, "3016");
        }
    }

    @Test
    public void newerVersionOffersDownloadThatInstallsOrToastsOnFailure() throws Exception {
        StandIns.Update server = new StandIns.Update(18081, "2.0", APK);
        server.start();
        try {
            // Reports external storage as mounted before any download is requested.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            WelcomeSecondActivity activity = Robolectric.setupActivity(WelcomeSecondActivity.class);
            // No camera object is started in this test; the update dialog is reached from the
            // Connect press alone.
            AlertDialog dialog = connectAndWaitForUpdateDialog(activity);
            // No language is stored in this test, so the English texts are expected.
            assertEquals("Version Update", shadowOf(dialog).getTitle().toString());
            assertEquals("update now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the click, so the request is enqueued before the requests
            // are counted.
            shadowOf(Looper.getMainLooper()).idle();

            DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager downloads = shadowOf(manager);
            assertEquals(1, downloads.getRequestCount());
            DownloadManager.Request request = downloads.getRequest(0);
            assertEquals(APK, shadowOf(request).getUri().toString());

            // The completion broadcast names the download by its id; 0 is the index of the first
            // request in the shadow manager.
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            // The status is set before the broadcast, so any query made when the broadcast is
            // handled sees FAILED.
            shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            app.sendBroadcast(complete);
            Loop.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("下载失败，稍后重试", ShadowToast.getTextOfLatestToast());

            // A second press on the same button enqueues request 1, which is marked successful
            // before its completion broadcast.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // putExtra replaces the id on the same Intent, so this broadcast names request 1.
            app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
            Loop.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            // The successful download must end in an ACTION_VIEW Intent with the APK MIME type.
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop();
        }
    }

    @Test
    public void laterGoesOnWithTheHeartbeatAndTheSameVersionAsksNothing() throws Exception {
        StandIns.Camera camera = new StandIns.Camera(18080, 13333);
        camera.start();
        // With the server reporting 1.0, Connect must reach the player start without an update
        // dialog.
        StandIns.Update server = new StandIns.Update(18081, "1.0", APK);
        server.start();
        try {
            WelcomeSecondActivity activity = Robolectric.setupActivity(WelcomeSecondActivity.class);
            ConnectTest.connect(activity);
            // The started activity shows that the connect path has finished.
            Loop.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertNull(updateDialog());
            // Stopped before a new object is started on the same port, 18081.
            server.stop();

            // With the server now reporting 1.0.1, the next Connect must bring up the dialog.
            server = new StandIns.Update(18081, "1.0.1", APK);
            server.start();
            // Language 1 makes the dialog title the update_title string resource.
            SPUtil.putAndApply(app, SettingKey.device_luaguage, 1);
            AlertDialog dialog = connectAndWaitForUpdateDialog(activity);
            assertEquals(app.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
            // Waits for the second heartbeat while the dialog is still open. After Later is
            // pressed it waits for a third, which shows that the heartbeat goes on past the
            // answer.
            Loop.until(() -> heartbeats(camera) == 2);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Loop.until(() -> heartbeats(camera) == 3);
        } finally {
            // Stops the second update object, since server was reassigned, and the camera, even
            // when an assertion failed.
            server.stop();
            camera.stop();
        }
    }
}
