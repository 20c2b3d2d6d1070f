/*
 * Runs the app's launch path under Robolectric and prints the visible texts of each screen and
 * dialog it reaches. It builds the launcher activity and prints the consent dialog. It then either
 * agrees and grants the requested permissions, or opens the main screen from a notification
 * bundle. After that it presses Connect, answers an update dialog if one appears, and finally
 * lists the enqueued downloads, the last toast and every activity started.
 */
package com.zalvelor.sportdv;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvelor.sportdv.dv.WelcomeActivity;
import com.zalvelor.sportdv.dv.WelcomeSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, in Robolectric as its host, and prints what its screens show.
 * Run with {@code mvn -q test -Dtest=Launcher}; options: -Dagree (tick and agree, grant the permissions,
 * press Connect), -Dnotice=URL (open the main screen as a notification would), -Dupdate=now|later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.LegacyStorageRequest.class)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage ready
        // Uses the manifest's launcher entry, but the activity class is fixed below as
        // WelcomeActivity whatever name is printed.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launching " + main.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
        // The consent dialog is taken as the latest dialog right after setup; its agree box and
        // positive button are used below.
        Dialog consent = ShadowDialog.getLatestDialog();
        print("consent dialog", consent.getWindow().getDecorView());
        // Without agree or notice, the run stops after the consent screen.
        if (System.getProperty("agree") == null && System.getProperty("notice") == null) {
            return;
        }
        WelcomeSecondActivity home;
        // notice takes precedence: when both properties are set, the consent dialog is left
        // unanswered.
        if (System.getProperty("notice") == null) {
            ((CheckBox) consent.findViewById(R.id.agree)).setChecked(true);
            consent.findViewById(R.id.positive).performClick();
            // The permissions from the activity's last request are granted with request code 1 and
            // a single PERMISSION_GRANTED entry.
            String[] permissions = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
            System.out.println("== permissions asked and granted: " + String.join(", ", permissions));
            welcome.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // The screen that WelcomeActivity started after the grant becomes the home screen.
            home = Robolectric.buildActivity(WelcomeSecondActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("noticifation_url", System.getProperty("notice"));
            home = Robolectric.buildActivity(WelcomeSecondActivity.class,
                    new Intent(app, WelcomeSecondActivity.class).putExtra("notification_data", bundle)).setup().get();
        }
        print("main screen", home.getWindow().getDecorView());
        // Clears the activities started so far, so the final listing shows only those started
        // after Connect.
        shadowOf(app).clearNextStartedActivities();
        System.out.println("== pressing Connect");
        ConnectTest.connect(home);
        // Waits a fixed time rather than for a condition, because any of several outcomes may
        // follow.
        settle();
        Dialog last = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to reach only the update
        // prompt; a dismissed dialog is skipped as well.
        if (last instanceof AlertDialog && !(last instanceof ProgressDialog) && last.isShowing()) {
            print("update dialog", last.getWindow().getDecorView());
            // Any value other than now, including the default later, presses the negative button.
            String answer = System.getProperty("update", "later");
            System.out.println("== answering " + answer);
            ((AlertDialog) last).getButton(answer.equals("now") ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            // Read again because the answer may open a new dialog.
            last = ShadowDialog.getLatestDialog();
        }
        // Prints any dialog still open that is not a progress dialog, such as the connection
        // prompt.
        if (last.isShowing() && !(last instanceof ProgressDialog)) {
            print("dialog", last.getWindow().getDecorView());
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow DownloadManager indexes requests from 0 in the order they were enqueued.
        for (int id = 0; id < downloads.getRequestCount(); id++) {
            System.out.println("== download enqueued: " + shadowOf(downloads.getRequest(id)).getUri());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the queue of started activities, printing each Intent with its extras.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("== started " + started + " " + started.getExtras());
        }
    }

    /** Lets the app's requests run and their answers reach the screen. */
    private static void settle() throws InterruptedException {
        // 60 rounds of idling plus 50 ms sleeps give background requests about 3 seconds to post
        // their replies to the main looper.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(String what, View root) {
        System.out.println("== " + what + ":");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so the texts of its children are not
        // printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextView subclasses with non-empty text are printed, and buttons and checkboxes are
        // such subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // CheckBox is tested before Button because CheckBox extends Button. This order makes
            // the consent box print as [x] or [ ] instead of [button].
            String mark = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ")
                    : view instanceof Button ? "[button] " : "";
            System.out.println("  " + mark + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
