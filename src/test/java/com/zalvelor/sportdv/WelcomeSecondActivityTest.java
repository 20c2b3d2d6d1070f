/*
 * Robolectric tests for WelcomeSecondActivity, the main screen. They check that its bottom tabs
 * swap the home and "my" panels together with each tab's icon and text colour, and that its
 * entries open the about page and the two agreement pages. open() clicks a view, checks which
 * activity the resulting intent targets, and sets that activity up from the same intent, so its
 * contents reflect the extras the click supplied.
 */
package com.zalvelor.sportdv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.sportdv.activity.WebviewActivity;
import com.zalvelor.sportdv.activity.WelcomeAboutUsActivity;
import com.zalvelor.sportdv.dv.WelcomeSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSecondActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a freshly set-up
     * activity with the home tab selected.
     */
    private final WelcomeSecondActivity activity = Robolectric.setupActivity(WelcomeSecondActivity.class);

    private <T extends Activity> T open(int id, Class<T> expected) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the target from the captured intent carries over its extras, so the title and
        // page checked later come from what WelcomeSecondActivity sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private void assertTab(int id, int icon, int color) {
        Button button = activity.findViewById(id);
        // Compound drawables come in left, top, right, bottom order, so index 1 is the icon above
        // the tab's text; the shadow reports the resource it was inflated from.
        assertEquals(icon, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(color), button.getCurrentTextColor());
    }

    @Test
    public void bottomBarSwitchesPanelsIconsAndColours() {
        activity.findViewById(R.id.btn_my).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_home).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_my).getVisibility());
        // After switching to "my", the home tab must show the normal icon and colour, and the "my"
        // tab the selected ones.
        assertTab(R.id.btn_home, R.drawable.logo_home_normal, R.color.homenormal);
        assertTab(R.id.btn_my, R.drawable.logo_my_selected, R.color.homeselcet);

        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_my).getVisibility());
        assertTab(R.id.btn_home, R.drawable.logo_home_selected, R.color.homeselcet);
        assertTab(R.id.btn_my, R.drawable.logo_my_normal, R.color.homenormal);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        WelcomeAboutUsActivity about = open(R.id.about, WelcomeAboutUsActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void userAgreementAndPrivacyPolicyOpenTheirAssetPages() throws Exception {
        // The three arrays are parallel: clicking ids[i] must open pages[i] with titles[i].
        int[] ids = {R.id.yhxy, R.id.yszc};
        String[] pages = {"useragreement.html", "privacypolicy.html"};
        String[] titles = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < ids.length; i++) {
            WebviewActivity web = open(ids[i], WebviewActivity.class);
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("file:///android_asset/" + pages[i],
                    shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // AssetManager.open throws IOException when the file is absent, so this also checks
            // that the page really ships with the app.
            assertNotNull(web.getAssets().open(pages[i]));
        }
    }
}
