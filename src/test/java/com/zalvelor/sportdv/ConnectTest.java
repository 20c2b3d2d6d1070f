/*
 * Robolectric tests of the Connect press on WelcomeSecondActivity. With a StandIns.Camera object
 * running, the app sets the camera clock and video mode, records a socket and opens the live view.
 * With none, it shows a prompt to turn on Wi-Fi in the stored language. With a notification
 * bundle, it opens the mall page instead. connect and text are helpers shared with the other
 * tests, and Loop.until lets the app's background threads hand their results to the main looper
 * before the assertions run.
 */
package com.zalvelor.sportdv;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvelor.sportdv.activity.CarDvMallActivity;
import com.zalvelor.sportdv.dv.WelcomeSecondActivity;
import com.zalvelor.sportdv.dv.entity.SettingKey;
import com.zalvelor.sportdv.dv.utils.SPUtil;
import com.zalvelor.sportdv.utils.Const;
import com.zalvelor.sportdv.utils.DeviceSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Robolectric's Application; shadowOf(app) exposes the activities started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the first child of rl_home, which these tests treat as the Connect button; Launcher
     * and UpdateTest reuse this helper.
     */
    static void connect(WelcomeSecondActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.rl_home)).getChildAt(0).performClick();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredCameraGetsClockAndVideoModeThenLiveViewAndSocketOpen() throws Exception {
        final StandIns.Camera camera = new StandIns.Camera(18080, 13333);
        camera.start();
        try {
            // setupActivity runs the lifecycle through resume, so the view tree exists before the
            // click.
            WelcomeSecondActivity activity = Robolectric.setupActivity(WelcomeSecondActivity.class);
            Date before = new Date();
            connect(activity);
            // Waits for three results that arrive from separate threads: the started player
            // activity, the time command (the last of the clock pair) and a socket recorded by the
            // camera object.
            Loop.until(() -> shadowOf(app).peekNextStartedActivity() != null
                    && camera.state.containsKey("time") && !camera.sockets.isEmpty());
            Intent live = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
            // The extra must equal livingAddress exactly, and the next assertion pins it to the
            // loopback host, which checks the camera base the app is using.
            assertEquals(DeviceSingleton.getSingleton().livingAddress(), live.getStringExtra("itemLocation"));
            assertEquals("rtsp://127.0.0.1/xxx.mov", live.getStringExtra("itemLocation"));
            // Mode 1 matches the par=1 of the videoModeChange command.
            assertEquals("1", camera.state.get("mode"));
            // The date must match the date taken before the click. The parsed date and time
            // together must then fall within 5000 ms of that instant.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(before), camera.state.get("date"));
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(camera.state.get("date") + " " + camera.state.get("time")).getTime();
            assertTrue(Math.abs(time - before.getTime()) < 5000);
            // A dialog shown while connecting must be closed by the time the player starts.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            camera.stop();
        }
    }

    @Test
    public void unansweredCameraPromptsToTurnOnItsWifiInTheStoredLanguage() throws Exception {
        // No camera object is started here, so the Connect press must end in the prompt dialog
        // rather than a started activity.
        WelcomeSecondActivity activity = Robolectric.setupActivity(WelcomeSecondActivity.class);
        connect(activity);
        // Waits for a dialog that has a txt_msg view, such as the CustomerDialog layout, rather
        // than any earlier dialog that lacks it.
        Loop.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog english = ShadowDialog.getLatestDialog();
        // No language has been stored yet, so the English literals are expected.
        assertEquals("prompt", text(english, R.id.txt_title));
        assertTrue(text(english, R.id.txt_msg).startsWith("Pls turn on"));
        assertEquals("Confirm", text(english, R.id.btn_pos));
        english.findViewById(R.id.btn_pos).performClick();
        // Pressing the button must dismiss the prompt.
        assertFalse(english.isShowing());

        // Storing int 1 under device_luaguage switches the next prompt to the title_tip and
        // select_connect_content string resources.
        SPUtil.putAndApply(app, SettingKey.device_luaguage, 1);
        connect(activity);
        // The English dialog must be excluded, because it remains the latest one until the second
        // Connect creates a new dialog.
        Loop.until(() -> ShadowDialog.getLatestDialog() != english
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog chinese = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_tip), text(chinese, R.id.txt_title));
        assertEquals(app.getString(R.string.select_connect_content), text(chinese, R.id.txt_msg));
        // Neither attempt may start another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationOpensItsLinkOrTheDefaultOneOnConnect() {
        // One set link and one empty link; the empty one must fall back to Const.defaultLink.
        String[] urls = {"http://127.0.0.1:18081/notice", ""};
        String[] expected = {urls[0], Const.defaultLink()};
        for (int i = 0; i < urls.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("noticifation_url", urls[i]);
            Intent intent = new Intent(app, WelcomeSecondActivity.class).putExtra("notification_data", bundle);
            // The notification_data bundle is delivered to onCreate through the intent; its inner
            // key is spelled noticifation_url.
            WelcomeSecondActivity activity = Robolectric.buildActivity(WelcomeSecondActivity.class, intent).setup().get();
            connect(activity);
            // Read without waiting, so the mall screen must be started synchronously by the click,
            // unlike on the camera path.
            Intent mall = shadowOf(activity).getNextStartedActivity();
            assertEquals(CarDvMallActivity.class.getName(), mall.getComponent().getClassName());
            // Building CarDvMallActivity from that intent checks that the intent carries the link
            // in adWebUrl, which is the URL the page loads.
            CarDvMallActivity page = Robolectric.buildActivity(CarDvMallActivity.class, mall).setup().get();
            assertEquals(expected[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
