/*
 * Exercises the jobs of the "CommonPlugin" web bridge inside ScWebActivity under Robolectric. Each
 * test opens a page, calls a job by name with a JSON argument string, and reads back the JSON
 * result the page records. Success is expected as code 10000 with a JSON payload in "text", and
 * failure as 99999 with a message there. Other checks look at side effects: preferences, window
 * flags, cache files, started activities, toasts and requests seen by the mock server. Some tests
 * call consent() first so that the push and WeChat paths run in the consented state.
 */
package com.iflytek.smartcity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.framebase.utils.SpUtil;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.model.WeiXin;
import com.iflytek.smartcity.utils.push.PushHelper;
import com.iflytek.smartcity.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommonPluginTest extends AppTestBase {
    /**
     * Plugin name passed to every call in this class.
     */
    private static final String CP = "CommonPlugin";

    /**
     * Default host page; tests that need several distinct pages pass their own URL and title.
     */
    private ScWebActivity page() {
        return page("https://shop.example/app-h5/p", "P");
    }

    /**
     * Asserts the result code, putting the whole result in the failure message, then parses
     * "text", which itself holds JSON. For example {"code":10000,"text":"{\"size\":\"1.00K\"}"}
     * yields {"size":"1.00K"}.
     */
    private JSONObject text(ScWebActivity page, int code) throws Exception {
        JSONObject r = result(page);
        assertEquals(r.toString(), code, r.getInt("code"));
        return new JSONObject(r.getString("text"));
    }

    /**
     * Makes the package manager report a com.tencent.mm package whose signature is copied from the
     * SDK class's static WX_APP_SIGNATURE, so WeChat-dependent jobs see a package carrying that
     * exact signature.
     */
    private void installWeChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The field is read by reflection: setAccessible lifts its access modifier, and get(null)
        // works because it is static.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    @Test
    public void pushIdsAfterConsent() throws Exception {
        // Consent is stored before PushHelper.init so that the push SDKs start under consent; the
        // later asserts compare against their live registration values.
        consent();
        PushHelper.init(app);
        ScWebActivity page = page();
        call(page, CP, "setJPushAlias", "{\"JPushAlias\":\"u42\"}");
        // The reply's "1" comes back at once, but the alias only reaches the "jpush" preferences
        // after idle() drains the main looper, so this order matters.
        assertEquals("1", text(page, 10000).getString("code"));
        idle();
        assertEquals("u42", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        call(page, CP, "getRegistrationID", "{}");
        String id = text(page, 10000).getString("registrationID");
        assertFalse(id.isEmpty());
        assertEquals(JPushInterface.getRegistrationID(app), id);
        call(page, CP, "getUmengToken", "{}");
        // The Umeng token arrives under the key "rep".
        String token = text(page, 10000).getString("rep");
        assertFalse(token.isEmpty());
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), token);
    }

    @Test
    public void umengTokenWithoutConsentStoresItAndStartsPush() throws Exception {
        // Without prior consent, getUmengToken itself stores the authorization value and starts
        // JPush, yet its reply carries the literal string "null" rather than a token.
        ScWebActivity page = page();
        call(page, CP, "getUmengToken", "{}");
        assertEquals("authorization", app.getString("USER_AUTHORIZATION"));
        assertEquals("null", text(page, 10000).getString("rep"));
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // Reported bug (first commit): consent stored while the page lives leaves bdLocationUtil null, onStop throws.
        app.setString("USER_AUTHORIZATION", "");
    }

    @Test
    public void saveUserInfoStoresTokenAndUser() {
        ScWebActivity page = page();
        // userInfo is a JSON string nested inside the JSON params, so it is escaped twice here;
        // the stored value must be that string with one level of escaping removed.
        call(page, CP, "saveUserInfo", "{\"token\":\"t-1\",\"userInfo\":\"{\\\"name\\\":\\\"李\\\"}\"}");
        assertEquals("t-1", SpUtil.getString(app, "token"));
        assertEquals("{\"name\":\"李\"}", SpUtil.getString(app, "userInfo"));
    }

    @Test
    public void topbarColorAndStatusBarHeight() throws Exception {
        ScWebActivity page = page();
        View decor = page.getWindow().getDecorView();
        // Type 1 sets the light-status-bar flag and type 2 clears it; only that bit of the decor
        // view's visibility is checked.
        call(page, CP, "setTopbarColor", "{\"type\":1}");
        assertEquals(10000, result(page).getInt("code"));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        call(page, CP, "setTopbarColor", "{\"type\":2}");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The reply gives the display's real size (including system bars) as x and y, plus a
        // positive status bar height.
        call(page, CP, "sendStatusBarHeight", "{}");
        JSONObject size = text(page, 10000);
        Point real = new Point();
        page.getWindowManager().getDefaultDisplay().getRealSize(real);
        assertEquals(real.x, size.getInt("x"));
        assertEquals(real.y, size.getInt("y"));
        assertTrue(size.getInt("height") > 0);
    }

    @Test
    public void cacheSizeAndClean() throws Exception {
        ScWebActivity page = page();
        // 1024 zero bytes in the cache dir must format as "1.00K"; any other file in the cache
        // would change that exact string.
        File f = new File(app.getCacheDir(), "c.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        call(page, CP, "getCacheSize", "{}");
        assertEquals("1.00K", text(page, 10000).getString("size"));
        // Without WRITE_EXTERNAL_STORAGE, clean only requests the permission and leaves the file
        // in place; after the grant, the second call deletes it and replies with a message.
        call(page, CP, "clean", "{}");
        assertTrue(f.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(page, CP, "clean", "{}");
        assertEquals("清除成功", text(page, 10000).getString("message"));
        assertFalse(f.exists());
    }

    @Test
    public void isWifiFollowsTheActiveNetwork() throws Exception {
        ScWebActivity page = page();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network yields netType "1", mobile yields "2", and no active network
        // fails with 99999 and a message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        call(page, CP, "isWifi", "{}");
        assertEquals("1", text(page, 10000).getString("netType"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        call(page, CP, "isWifi", "{}");
        assertEquals("2", text(page, 10000).getString("netType"));
        shadowOf(cm).setActiveNetworkInfo(null);
        call(page, CP, "isWifi", "{}");
        assertEquals(99999, result(page).getInt("code"));
        assertEquals("当前无网络", result(page).getString("text"));
    }

    @Test
    public void aDestroyedPageHearsNoMoreEvents() {
        // Built with a plain intent so the controller can drive pause, stop and destroy. A job is
        // called first so the page has served the bridge before teardown.
        ActivityController<ScWebActivity> c = Robolectric.buildActivity(ScWebActivity.class, new Intent(app, ScWebActivity.class)).setup();
        call(c.get(), CP, "isWifi", "{}");
        c.pause().stop().destroy();
        // After destroy, the posted WeiXin event must not make the page load a URL containing
        // "userquxiao".
        EventBus.getDefault().post(new WeiXin(3, "back", 0));
        idle();
        assertFalse(lastUrl(c.get()).contains("userquxiao"));
    }

    @Test
    public void closeWebViewFinishesThePage() {
        ScWebActivity page = page();
        call(page, CP, "closeWebView", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeWebViewToLoginOpensLoginOnce() {
        // Three live pages: closeWebViewToLogin must finish only the calling page and send the
        // login URL to exactly one of the others.
        ScWebActivity stays = page();
        ScWebActivity other = page("https://shop.example/app-h5/o", "O");
        ScWebActivity closes = page("https://shop.example/app-h5/q", "Q");
        String login = "https://shop.example/app-h5/login";
        call(closes, CP, "closeWebViewToLogin", "{\"url\":\"" + login + "\",\"title\":\"登录\",\"routePath\":\"/login\"}");
        assertTrue(closes.isFinishing());
        assertFalse(stays.isFinishing() || other.isFinishing());
        // XOR: exactly one of the two remaining pages loaded the login URL, and that page must
        // also show the passed title.
        assertTrue(login.equals(lastUrl(stays)) ^ login.equals(lastUrl(other)));
        ScWebActivity took = login.equals(lastUrl(stays)) ? stays : other;
        assertEquals("登录", ((TextView) took.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void weChatAuthorizeHandsTheCodeToThePage() throws Exception {
        // Consent, WeChat API registration and the fake WeChat install all happen before the page
        // is built, so the job sees WeChat as available.
        consent();
        app.regToWx();
        installWeChat();
        ScWebActivity page = page();
        call(page, CP, "getWeChatAuthorize", "{}");
        // The launch of WeChat is polled for, not assumed to be synchronous; the intent must
        // target the WeChat package with the userinfo scope.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        // Builds the reply the WeChat app would send to WXEntryActivity: the auth response with
        // code "abc" is serialized into extras by toBundle, and the _mmessage extras carry
        // content, SDK version, package and checksum.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = 0x27000d00;
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // WXEntryActivity must finish itself, and the code reaches the page as the result of the
        // pending getWeChatAuthorize call.
        WXEntryActivity entry = start(WXEntryActivity.class, answer);
        assertTrue(entry.isFinishing());
        assertEquals("abc", text(page, 10000).getString("code"));
    }

    @Test
    public void weChatJobsWithoutWeChatToast() throws Exception {
        ScWebActivity page = page();
        // With no WeChat package, each of these four jobs shows the install-WeChat toast; reset()
        // before each call makes sure the latest toast comes from that job.
        for (String m : new String[]{"shareUrl", "weChatPay", "toWeChatMini", "getWeChatAuthorize"}) {
            ShadowToast.reset();
            call(page, CP, m, "{\"url\":\"https://shop.example/s\",\"appId\":\"gh_1\",\"path\":\"/a\"}");
            assertEquals(m, "请先安装微信!", ShadowToast.getTextOfLatestToast());
        }
        // This job does not toast; it fails with 99999 and its own message.
        call(page, CP, "wxOpenCustomerServiceChat", "{\"url\":\"https://work.weixin.qq.com/kfid/x\"}");
        assertEquals(99999, result(page).getInt("code"));
        assertEquals("拉起客服会话,入参有误", result(page).getString("text"));
    }

    @Test
    public void shareUrlFetchesTheThumbnail() throws Exception {
        installWeChat();
        consent();
        app.regToWx();
        // A 4x4 PNG is served as the thumbnail, so the job has a real image to fetch and decode.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        answers.put("/p.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        ScWebActivity page = page();
        call(page, CP, "shareUrl", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"https://shop.example/s\",\"type\":\"1\",\"photo\":\""
                + url("/p.png") + "\"}");
        // The thumbnail is fetched with a GET. Then waitFor blocks until work is posted to the
        // main looper, and idle() runs it; zero toasts means no toast path was taken.
        assertEquals("GET", request("/p.png").getMethod());
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
