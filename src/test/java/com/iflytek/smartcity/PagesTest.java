/*
 * Checks how ScWebActivity pages open: the url each loads in onCreate, when the header shows, how
 * the back button walks web history, and how the page's file chooser dialog hands uris back to the
 * web content. Pages the app starts are taken as intents from the shadow application and brought
 * up through open. open records each controller so that closePages can tear down, after every
 * test, any page still alive.
 */
package com.iflytek.smartcity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.iflytek.smartcity.customView.FileChooseDialog;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.hydra.control.HydraConfig;
import com.iflytek.smartcity.hydra.control.HydraManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {
    /**
     * Any page other than HOME_URL is opened with this url, so it shows the header.
     */
    private static final String B = "https://shop.example/app-h5/b";

    /**
     * Holds every controller opened through open, so pages started during a test are closed
     * afterwards.
     */
    private final List<ActivityController<ScWebActivity>> opened = new ArrayList<>();
    /**
     * Is overwritten by every open call, so it must be read before the next page is opened.
     */
    private String urlAtCreate;

    /** Starts the page the app started, keeping the url its WebView loaded in onCreate. */
    private ScWebActivity open(Intent intent) {
        assertEquals(ScWebActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScWebActivity> c = Robolectric.buildActivity(ScWebActivity.class, intent).create();
        // The url is read right after create and before start and resume, so it is the one loaded
        // in onCreate and nothing loaded later.
        urlAtCreate = lastUrl(c.get());
        opened.add(c.start().postCreate(null).resume().visible());
        idle();
        return c.get();
    }

    @After
    public void closePages() {
        for (ActivityController<ScWebActivity> c : opened) {
            // Pages already destroyed are skipped, and every other page is driven through pause,
            // stop and destroy.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Test
    public void homeOpensPagesWithHeaderAndBack() {
        HydraManager.getInstance().init(new HydraConfig.Builder()
                .setWebParam(ScWebActivity.HOME_URL, "1", "0", "").create()).loadWebView(app);
        ScWebActivity home = open(shadowOf(app).getNextStartedActivity());
        assertEquals(ScWebActivity.HOME_URL, urlAtCreate);
        assertEquals(View.GONE, home.findViewById(R.id.header).getVisibility());

        // go2Url must start a new page for B with the given title rather than loading B into the
        // home page.
        call(home, "CommonPlugin", "go2Url", "{\"url\":\"" + B + "\",\"title\":\"办事\"}");
        ScWebActivity b = open(shadowOf(app).getNextStartedActivity());
        assertEquals(B, urlAtCreate);
        assertEquals(View.VISIBLE, b.findViewById(R.id.header).getVisibility());
        assertEquals("办事", ((TextView) b.findViewById(R.id.title)).getText().toString());

        // When the web view can go back, the back button steps back once in its history and leaves
        // the page open.
        shadowOf(web(b)).setCanGoBack(true);
        b.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web(b)).getGoBackInvocations());
        assertFalse(b.isFinishing());
        // With no history left, the same button finishes the page, and the home page below it
        // stays open.
        shadowOf(web(b)).setCanGoBack(false);
        b.findViewById(R.id.back).performClick();
        assertTrue(b.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void withoutConfigOpensHome() {
        // An intent with no HydraConfig extra still opens HOME_URL without a header.
        ScWebActivity page = open(new Intent(app, ScWebActivity.class));
        assertEquals(ScWebActivity.HOME_URL, urlAtCreate);
        assertEquals(View.GONE, page.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void fileInputOffersCameraPhotoAndClose() {
        ScWebActivity page = page(B, "B");
        List<Uri[]> got = new ArrayList<>();
        // got::add is the callback, so every answer from the chooser appends exactly one entry,
        // and null params are accepted.
        page.mHydraWebChromeClient.onShowFileChooser(web(page), got::add, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FileChooseDialog && dialog.isShowing());
        // Choosing a photo closes the dialog and starts a content picker. The picked uri comes
        // back as a one-element array.
        dialog.findViewById(R.id.photo).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, got.size());
        assertArrayEquals(new Uri[]{uri}, got.get(0));

        page.mHydraWebChromeClient.onShowFileChooser(web(page), got::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result is sent straight to onActivityResult with no data. The page must
        // answer with the EXTRA_OUTPUT uri it created.
        page.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{out}, got.get(1));

        page.mHydraWebChromeClient.onShowFileChooser(web(page), got::add, null);
        dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog must still answer the callback with null, so three opens give exactly
        // three entries.
        dialog.findViewById(R.id.close_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, got.size());
        assertNull(got.get(2));
    }
}
