/*
 * Tests the privacy-consent flow from WelcomeActivity through PrivacyAgreementDialog to the first
 * web page, with the mock server answering the policy list request. Consent is recorded as the
 * "USER_AUTHORIZATION" string: "authorization" once given, empty otherwise. Cases are a first
 * launch with a policy list, a 404 list that falls back to built-in agreement links and the exit
 * path, and later launches where the dialog returns only when a token is stored. The dialog's
 * result is delivered to WelcomeActivity by hand with request code 10101, and clock advances let
 * the delayed page start happen.
 */
package com.iflytek.smartcity;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.framebase.utils.SpUtil;
import com.iflytek.smartcity.activity.SecretActivity;
import com.iflytek.smartcity.activity.WelcomeActivity;
import com.iflytek.smartcity.customView.PrivacyAgreementDialog;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.hydra.control.HydraConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentTest extends AppTestBase {
    /**
     * Two policies with ids 3 and 5; only the second is flagged with isFunModify 1.
     */
    private static final String POLICIES = "{\"data\":[{\"id\":3,\"isFunModify\":0,\"name\":\"用户服务协议\",\"url\":\"https://portal.example/a\"},"
            + "{\"id\":5,\"isFunModify\":1,\"name\":\"隐私政策\",\"url\":\"https://portal.example/b\"}]}";
    /**
     * Same list with every isFunModify at 0.
     */
    private static final String POLICIES_UNCHANGED = POLICIES.replace("\"isFunModify\":1", "\"isFunModify\":0");
    /**
     * Prefix of the built-in agreement pages opened when no policy list is available.
     */
    private static final String AGREEMENT = "https://portal.example/luogang-h5/#/agreement?id=";

    /**
     * Waits either for a started activity (the dialog path) or for the welcome view to get its
     * click listener (the direct path), depending on which one the test expects.
     */
    private WelcomeActivity launch(boolean dialog) {
        WelcomeActivity w = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        waitFor(() -> dialog ? shadowOf(app).peekNextStartedActivity() != null : w.findViewById(R.id.welcome).hasOnClickListeners());
        return w;
    }

    /**
     * Pops the next started activity and asserts its class, so each call consumes one start.
     */
    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Web pages receive their URL inside the HydraConfig serializable extra.
     */
    private static String webUrl(Intent intent) {
        return ((HydraConfig) intent.getSerializableExtra(HydraConfig.HYDRA_THIS_CONFIG)).getExtra_url();
    }

    @Test
    public void aPageBeforeConsentLeavesTheMapSdksUnagreed() throws Exception {
        // Both Baidu SDK flags are reset first, so a true value afterwards could only come from
        // opening the page; they are read from each class's static agreePrivacy field by
        // reflection.
        LocationClient.setAgreePrivacy(false);
        SDKInitializer.setAgreePrivacy(app, false);
        page("https://shop.example/app-h5/p", "P");
        for (Class<?> sdk : new Class<?>[]{LocationClient.class, SDKInitializer.class}) {
            Field agreed = sdk.getDeclaredField("agreePrivacy");
            agreed.setAccessible(true);
            assertFalse(sdk.getName(), agreed.getBoolean(null));
        }
    }

    @Test
    public void firstLaunchWithPoliciesAgreesAndPostsIds() {
        // A stored token makes the later conformance POST carry "Bearer tk".
        SpUtil.setString(app, "token", "tk");
        answer("/app-h5/app/api/conformance/policyList", POLICIES);
        WelcomeActivity welcome = launch(true);
        PrivacyAgreementDialog dialog = (PrivacyAgreementDialog) next();
        // On a first launch the dialog gets isfirst=true and shows the checkbox row.
        assertTrue(dialog.getIntent().getBooleanExtra("isfirst", false));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_check).getVisibility());
        TextView content = dialog.findViewById(R.id.privacy_agreement_content);
        Spanned text = (Spanned) content.getText();
        // One clickable span per policy; tapping the second opens SecretActivity with that
        // policy's URL and name.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(content);
        Intent secret = started(SecretActivity.class);
        assertEquals("https://portal.example/b", secret.getStringExtra("extra_url"));
        assertEquals("隐私政策", secret.getStringExtra("title"));

        // Pressing sure unchecked only toasts: the dialog stays open and no consent is stored.
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("请先勾选同意以上协议！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertEquals("", app.getString("USER_AUTHORIZATION"));

        // Once checked, sure stores consent, returns RESULT_OK and POSTs the listed ids in order
        // as repeated parameters, ids=3&ids=5.
        dialog.findViewById(R.id.dpa_cb1).performClick();
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("authorization", app.getString("USER_AUTHORIZATION"));
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("POST", request("/luogang-h5/app/api/conformance?ids=3&ids=5").getMethod());
        assertEquals("Bearer tk", request("/luogang-h5/app/api/conformance").getHeader("Authorization"));

        // The result is handed to WelcomeActivity by hand; after idling and 1500 ms on the clock,
        // the app's home page starts and welcome finishes.
        shadowOf(welcome).callOnActivityResult(10101, Activity.RESULT_OK, new Intent());
        idle();
        idleFor(1500);
        assertEquals("https://shop.example/app-h5/", webUrl(started(ScWebActivity.class)));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutListBuiltInLinksAndExit() {
        // A 404 for the list makes the dialog show the built-in links: the first opens agreement
        // id 1 with an encoded title and header=0, the second opens id 2.
        answers.put("/app-h5/app/api/conformance/policyList", new MockResponse().setResponseCode(404).setBody("Not Found"));
        WelcomeActivity welcome = launch(true);
        PrivacyAgreementDialog dialog = (PrivacyAgreementDialog) next();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dpa_xy).getVisibility());
        dialog.findViewById(R.id.dpa_xy).performClick();
        assertEquals(AGREEMENT + "1&title=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE&header=0", webUrl(started(ScWebActivity.class)));
        dialog.findViewById(R.id.dpa_xy1).performClick();
        assertTrue(webUrl(started(ScWebActivity.class)).startsWith(AGREEMENT + "2&"));

        // The first exit is cancelled in the reminder dialog and leaves the dialog open; the
        // second is confirmed and closes it with RESULT_CANCELED and no consent.
        dialog.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reminderCancel).performClick();
        idle();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.exit).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        TextView confirm = ask.findViewById(R.id.btn_reminderConfirm);
        assertEquals("退出应用", confirm.getText().toString());
        confirm.performClick();
        idle();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals("", app.getString("USER_AUTHORIZATION"));

        // A cancelled result finishes welcome, and nothing starts even after 2000 ms.
        shadowOf(welcome).callOnActivityResult(10101, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
        idleFor(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchesReaskOnlyWithTokenAndList() {
        // Already consented, with an unchanged list and no token: no dialog, and welcome goes
        // straight to the web page.
        consent();
        answer("/app-h5/app/api/conformance/policyList", POLICIES_UNCHANGED);
        WelcomeActivity plain = launch(false);
        idleFor(1500);
        started(ScWebActivity.class);
        assertTrue(plain.isFinishing());

        // With a token, the dialog returns without isfirst. The checkbox row is hidden and the box
        // pre-checked, so sure alone gives RESULT_OK.
        SpUtil.setString(app, "token", "tk");
        WelcomeActivity welcome = launch(true);
        PrivacyAgreementDialog dialog = (PrivacyAgreementDialog) next();
        assertFalse(dialog.getIntent().hasExtra("isfirst"));
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_check).getVisibility());
        assertTrue(((CheckBox) dialog.findViewById(R.id.dpa_cb1)).isChecked());
        dialog.findViewById(R.id.sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(welcome).callOnActivityResult(10101, Activity.RESULT_OK, new Intent());
        idle();
        idleFor(1500);
        started(ScWebActivity.class);
    }
}
