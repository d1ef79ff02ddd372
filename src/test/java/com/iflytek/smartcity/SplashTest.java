/*
 * Checks the welcome screen the app shows before its home page. Without a downloaded banner, it
 * shows a logo and goes home after 1500 ms or on a tap. When the config and advertisement calls
 * succeed, it hands the banner to DownloadService, and later launches show the downloaded picture
 * with a countdown. Every path ends in assertHome, which requires exactly one ScWebActivity start
 * for the app-h5 home url and a finishing welcome activity. Server answers are registered per path
 * before each launch, and failures at any step must still reach home.
 */
package com.iflytek.smartcity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.iflytek.smartcity.activity.WelcomeActivity;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.hydra.control.HydraConfig;
import com.iflytek.smartcity.model.WelcomeBanner;
import com.iflytek.smartcity.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {
    /**
     * The file written from these 12 bytes is compared by length with the downloaded copy.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};

    private WelcomeActivity launch() {
        // The consent and policy-list answers are set before each start, so the welcome screen can
        // continue to its timer.
        consent();
        answer("/app-h5/app/api/conformance/policyList", "{\"data\":[]}");
        return start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
    }

    private void assertHome(WelcomeActivity welcome) {
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ScWebActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://shop.example/app-h5/",
                ((HydraConfig) home.getSerializableExtra(HydraConfig.HYDRA_THIS_CONFIG)).getExtra_url());
        assertTrue(welcome.isFinishing());
        // Checking that no second activity was started catches a home page opened twice, for
        // example by a tap and a timer both firing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static WelcomeBanner banner(String photoUrl) {
        WelcomeBanner.Pic pic = new WelcomeBanner.Pic();
        pic.setId("1");
        pic.setName("a");
        pic.setPhotoUrl(photoUrl);
        WelcomeBanner b = new WelcomeBanner();
        // A wait time of 3 matches the three seconds the third launch below waits before going
        // home.
        b.setWaitTime(3);
        b.setPicList(Collections.singletonList(pic));
        return b;
    }

    @Test
    public void plainWelcomeThenHomeOrTapSkips() {
        WelcomeActivity welcome = launch();
        View logo = welcome.findViewById(R.id.welcome);
        // The logo gets its click listener only after startup work, so waiting for it gives the
        // timers a common starting point.
        waitFor(logo::hasOnClickListeners);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.rel).getVisibility());
        // Nothing may start at 1400 ms, and home must start by 1500 ms.
        idleFor(1400);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idleFor(100);
        assertHome(welcome);

        WelcomeActivity tapped = launch();
        waitFor(tapped.findViewById(R.id.welcome)::hasOnClickListeners);
        tapped.findViewById(R.id.welcome).performClick();
        idle();
        assertHome(tapped);
        // After a tap, the pending timer must not open home a second time.
        idleFor(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerDownloadedThenShownWithCountdown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // fileUrl has no trailing slash and photoUrl is relative, so the expected picture url is
        // fileUrl plus "/a.png", which is url("/files/a.png").
        answer("/app-h5/visitor/api/config/getConfig", "{\"data\":{\"fileUrl\":\"" + url("/files") + "\"}}");
        answer("/app-h5/visitor/api/home/getAdvertisementPage", "{\"data\":[{\"id\":\"1\",\"name\":\"a\",\"photoUrl\":\"a.png\"}]}");
        answers.put("/files/a.png", new MockResponse().setBody(new Buffer().write(PNG)));
        WelcomeActivity first = launch();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        WelcomeBanner expected = banner(url("/files/a.png"));
        // The banner travels to the service as Gson JSON. Comparing through WelcomeBanner.equals
        // checks the wait time, the picture and the joined url.
        assertEquals(expected, new Gson().fromJson(service.getStringExtra("welcomeBanner"), WelcomeBanner.class));
        waitFor(first.findViewById(R.id.welcome)::hasOnClickListeners);
        // Running the service synchronously downloads the picture to the local path that isDown
        // checks.
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        waitFor(expected::isDown);
        assertEquals(PNG.length, new File(expected.getPicPath().get(0)).length());
        idle();
        // The first launch still goes home on the plain 1500 ms timer.
        idleFor(1500);
        assertHome(first);

        // A second launch finds the downloaded banner and shows the banner layer with one page and
        // the countdown.
        WelcomeActivity second = launch();
        TextView daoshu = second.findViewById(R.id.daoshu);
        waitFor(daoshu::hasOnClickListeners);
        assertEquals(View.VISIBLE, second.findViewById(R.id.rel).getVisibility());
        assertEquals(1, ((ViewPager) second.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(second.getString(R.string.ds_text, 2), daoshu.getText().toString());
        // One second later the countdown text must drop from 2 to 1.
        idleFor(1000);
        assertEquals(second.getString(R.string.ds_text, 1), daoshu.getText().toString());
        // Tapping the countdown skips straight home, and the 3000 ms check confirms the timer does
        // not fire later.
        daoshu.performClick();
        idle();
        assertHome(second);
        idleFor(3000);
        assertNull(shadowOf(app).getNextStartedActivity());

        WelcomeActivity third = launch();
        waitFor(((View) third.findViewById(R.id.daoshu))::hasOnClickListeners);
        // Without a tap the banner stays until 3000 ms, and nothing may start at 2900 ms.
        idleFor(2900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idleFor(100);
        assertHome(third);
    }

    @Test
    public void aFailedConfigOrBannerGoesHome() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MockResponse lost = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        MockResponse config = new MockResponse().setBody("{\"data\":{\"fileUrl\":\"" + url("/files") + "\"}}");
        // config, banner (null: no answer, an empty 404)
        MockResponse[][] cases = {{new MockResponse().setBody("{\"data\":null}"), null}, {new MockResponse().setBody("not json"), null},
                {lost, null}, {config, null}, {config, lost}, {config, new MockResponse().setBody("{\"code\":500,\"msg\":\"error\"}")}};
        // Each case pairs a config answer with a banner answer. The banner path is answered only
        // when a response is given, and every case must still go home.
        for (MockResponse[] c : cases) {
            answers.put("/app-h5/visitor/api/config/getConfig", c[0]);
            if (c[1] != null) answers.put("/app-h5/visitor/api/home/getAdvertisementPage", c[1]);
            WelcomeActivity welcome = launch();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertHome(welcome);
        }
    }

    @Test
    public void bannerEqualityAndIsDown() throws Exception {
        WelcomeBanner fresh = banner("http://h/a.png");
        WelcomeBanner stored = new Gson().fromJson(new Gson().toJson(banner("http://h/a.png")), WelcomeBanner.class);
        // A banner rebuilt from Gson JSON must equal a fresh one and share its hash code. A
        // different photo url, or null, must not be equal.
        assertEquals(stored, fresh);
        assertEquals(stored.hashCode(), fresh.hashCode());
        assertNotEquals(banner("http://h/b.png"), fresh);
        assertFalse(fresh.equals(null));
        assertFalse(new WelcomeBanner().isDown());

        File file = new File(fresh.getPicPath().get(0));
        // isDown is false for a missing file and for an empty one, and true only once the file
        // holds bytes.
        file.delete();
        assertFalse(fresh.isDown());
        new FileOutputStream(file).close();
        assertFalse(fresh.isDown());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        assertTrue(fresh.isDown());
        // deleteFiles must remove the picture file from disk.
        fresh.deleteFiles();
        assertFalse(file.exists());
    }
}
