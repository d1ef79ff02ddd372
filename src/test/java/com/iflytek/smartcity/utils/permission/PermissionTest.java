/*
 * Robolectric tests of CommonPlugin's permission methods and of the PermissionConstants and
 * PermissionInterceptor helpers behind them. The page names permission groups by numbers in a
 * comma-separated string, expanded through PermissionConstants. A test opens a page, calls a
 * plugin method, then plays the system's permission dialog by feeding a result intent back to the
 * activity, and reads the page's answer code and text. Denials lead either to the interceptor's
 * dialog naming the denied groups, with a settings round trip, or, where a rationale should be
 * shown, to a failure code and toast.
 */
package com.iflytek.smartcity.utils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.iflytek.smartcity.AppTestBase;
import com.iflytek.smartcity.R;
import com.iflytek.smartcity.hydra.ScWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends AppTestBase {
    /**
     * Extra under which the platform's permission request carries the requested names; the result
     * intent must echo it.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private ScWebActivity page() {
        consent();
        return page("https://shop.example/p", "t");
    }

    /**
     * Calls a CommonPlugin method with a permission string and returns only the answer's text
     * field.
     */
    private String answer(ScWebActivity page, String method, String permission) throws Exception {
        call(page, "CommonPlugin", method, "{\"permission\":\"" + permission + "\"}");
        return result(page).getString("text");
    }

    /** The system's permission dialog the page's request opened, answered with these results. */
    private void systemAnswers(ScWebActivity page, int... results) {
        // Takes the request off the shadow's queue, so a later call sees the next started
        // activity.
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        // Ensures the started activity is the platform's permission request rather than some other
        // screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        String[] names = ask.intent.getStringArrayExtra(NAMES);
        // Callers pass one result per requested name, in the same order as the names array.
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void havePermissionAndOpenPermission() throws Exception {
        ScWebActivity page = page();
        // "1,3" is camera plus location and "5" is microphone, per the group table tested below;
        // nothing is granted yet.
        assertEquals("{\"permission\":\"no\"}", answer(page, "havePermission", "1,3"));
        assertEquals("{\"permission\":\"no\"}", answer(page, "havePermission", "5"));
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, RECORD_AUDIO);
        assertEquals("{\"permission\":\"ok\"}", answer(page, "havePermission", "1,3"));
        assertEquals("{\"permission\":\"ok\"}", answer(page, "havePermission", "5"));
        call(page, "CommonPlugin", "openPermission", "{}");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package through a package: uri.
        assertEquals("package:com.iflytek.smartcity", settings.getDataString());
    }

    @Test
    public void getPermissionAsksAndreportsTheGrant() throws Exception {
        ScWebActivity page = page();
        call(page, "CommonPlugin", "getPermission", "{\"permission\":\"1,3\"}");
        // Peeks without consuming, so systemAnswers can still take the same request.
        ShadowActivity.IntentForResult ask = shadowOf(page).peekNextStartedActivityForResult();
        // Groups expand in the order given: camera first, then fine and coarse location.
        assertEquals(Arrays.asList(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                Arrays.asList(ask.intent.getStringArrayExtra(NAMES)));
        assertNotNull(page.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG));
        // The shadow's grants are set as well as the result codes, so the check passes whether the
        // code reads the result array or the current permission state.
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        systemAnswers(page, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(10000, result(page).getInt("code"));
        assertEquals("{\"permission\":\"ok\"}", result(page).getString("text"));
        // The request fragment is removed once the answer is delivered.
        assertNull(page.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG));
    }

    @Test
    public void denialsGoToTheInterceptor() throws Exception {
        ScWebActivity page = page();
        call(page, "CommonPlugin", "getPermission", "{\"permission\":\"1,3\"}");
        systemAnswers(page, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED);
        // Full denial answers a failure text and opens a dialog naming the denied groups.
        assertEquals("获取部分权限失败", result(page).getString("text"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("获取权限失败，请手动授予相机、定位 权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The settings screen returns RESULT_CANCELED with no data, yet the page then gets "ok",
        // so after settings the permissions are checked again rather than read from the result.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("{\"permission\":\"ok\"}", result(page).getString("text"));

        // Marking a rationale as due for RECORD_AUDIO makes this denial end in code 99999 and the
        // common_permission_fail_1 toast.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        call(page, "CommonPlugin", "getPermission", "{\"permission\":\"5\"}");
        systemAnswers(page, PERMISSION_DENIED);
        assertEquals(99999, result(page).getInt("code"));
        assertEquals(app.getString(R.string.common_permission_fail_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsExpandAsThePagesNumbers() {
        // Each row holds the page's number, the platform group name, then the permissions both
        // must expand to.
        String[][] groups = {{"1", "android.permission-group.CAMERA", CAMERA},
                {"2", "android.permission-group.STORAGE", READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                {"3", "android.permission-group.LOCATION", ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                {"4", "android.permission-group.PHONE", READ_PHONE_STATE, CALL_PHONE},
                {"5", "android.permission-group.MICROPHONE", RECORD_AUDIO}};
        for (String[] g : groups) {
            String[] expected = Arrays.copyOfRange(g, 2, g.length);
            // The number and the group name must expand to the same array.
            assertArrayEquals(g[0], expected, PermissionConstants.getPermissions(g[0]));
            assertArrayEquals(g[1], expected, PermissionConstants.getPermissions(g[1]));
        }
        // The result has camera only once, keeps argument order, and gains nothing from the
        // unknown "9" or from null.
        assertArrayEquals(new String[]{RECORD_AUDIO, CAMERA},
                PermissionConstants.getPermissions("5", " 1", "9", null, "android.permission-group.CAMERA"));
    }

    @Test
    public void hintNamesTheDeniedGroups() {
        PermissionInterceptor interceptor = new PermissionInterceptor();
        // An empty list, or only unknown names, gives the generic common_permission_fail_2 text.
        assertEquals(app.getString(R.string.common_permission_fail_2), interceptor.getPermissionHint(app, Collections.emptyList()));
        assertEquals(app.getString(R.string.common_permission_fail_2), interceptor.getPermissionHint(app, Collections.singletonList("x.y")));
        // Storage's two permissions collapse into one group name, and groups are listed in the
        // order they first appear.
        assertEquals("获取权限失败，请手动授予存储、相机 权限",
                interceptor.getPermissionHint(app, Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)));
        // Background location alone has its own group name.
        assertEquals("获取权限失败，请手动授予后台定位 权限",
                interceptor.getPermissionHint(app, Collections.singletonList(ACCESS_BACKGROUND_LOCATION)));
        // With coarse location also denied, only the plain location name is given.
        assertEquals("获取权限失败，请手动授予定位 权限",
                interceptor.getPermissionHint(app, Arrays.asList(ACCESS_BACKGROUND_LOCATION, ACCESS_COARSE_LOCATION)));
    }
}
