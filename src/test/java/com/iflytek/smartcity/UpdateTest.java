/*
 * Robolectric tests of the page's UpdatePlugin bridge, each opening a page, calling one plugin
 * method with a JSON argument and reading the page's latest answer back as JSON. They cover the
 * version answer, a download that reports progress but ends in a failure toast and no installer,
 * and the storage-permission request that ends in a toast when denied.
 */
package com.iflytek.smartcity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.iflytek.framebase.utils.ScFileUtil;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.utils.permission.XXPermissions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    @Test
    public void getVersionAnswersTheVersionCode() throws Exception {
        ScWebActivity page = page(url("/p"), "t");
        call(page, "UpdatePlugin", "getVersion", "{}");
        // 10000 is the code these tests expect on success, as the permission tests do for an "ok"
        // answer.
        assertEquals(10000, result(page).getInt("code"));
        // The answer's text is itself a JSON string, so it is parsed a second time to reach the
        // version.
        assertEquals("1", new JSONObject(result(page).getString("text")).getString("version"));
    }

    @Test
    public void checkVersionDownloadsWithProgressAndRefusesAForeignApk() throws Exception {
        // Both storage permissions are granted first, so checkVersion goes straight to the
        // download instead of asking, which the last test covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The 500 ms body delay keeps this download running while the second checkVersion call
        // below arrives.
        answers.put("/files/app.apk", new MockResponse().setBody("not an apk").setBodyDelay(500, TimeUnit.MILLISECONDS));
        File apk = new File(ScFileUtil.createSDCardDir("smartcity.apk"));
        // Removes any file from an earlier run, so the byte comparison at the end sees only what
        // this download wrote.
        apk.delete();
        ScWebActivity page = page(url("/p"), "t");
        call(page, "UpdatePlugin", "checkVersion", "{\"downloadUrl\":\"" + url("/files/app.apk") + "\",\"version\":\"2\"}");
        request("/files/app.apk");
        // A second call with another url while the first download runs; the last assertion expects
        // that url never to be fetched.
        call(page, "UpdatePlugin", "checkVersion", "{\"downloadUrl\":\"" + url("/files/other.apk") + "\",\"version\":\"2\"}");
        String fail = app.getString(R.string.download_fail);
        // The served bytes are not a real package, so the run ends in the download-failure toast.
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        JSONObject r = result(page);
        // The final answer still reports progress "100" with keep set to 1, even though the file
        // is then refused.
        assertEquals(1, r.getInt("keep"));
        assertEquals("100", new JSONObject(r.getString("text")).getString("progress"));
        assertEquals("not an apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Refusing the file means no installer activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(requests.stream().noneMatch(q -> q.getPath().contains("other.apk")));
    }

    @Test
    public void checkVersionWithoutStorageAsksAndToastsWhenDenied() {
        ScWebActivity page = page(url("/p"), "t");
        // No storage permission is granted in this test, so the call must ask before downloading.
        call(page, "UpdatePlugin", "checkVersion", "{\"downloadUrl\":\"" + url("/files/app.apk") + "\"}");
        assertNotNull(page.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG));
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(names).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // One PERMISSION_DENIED per requested name, matching the names array in length and order.
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        idle();
        assertEquals("请手动授予存储权限", ShadowToast.getTextOfLatestToast());
        // Once answered, the request fragment is no longer found under its tag.
        assertNull(page.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG));
        // After the denial nothing is downloaded at all.
        assertFalse(requests.stream().anyMatch(q -> q.getPath().contains("app.apk")));
    }
}
