/*
 * Receives WeChat's responses and forwards them as WeiXin events on the default EventBus, then
 * closes. onCreate makes sure the app is registered with WeChat and hands the launching intent to
 * the SDK, which calls onResp; onNewIntent does the same when the activity is reused. onResp picks
 * the kind by response type: 1 carries the auth code, 2 a share result with empty text, and 3 the
 * mini program's extMsg, each with WeChat's errCode.
 */
package com.iflytek.smartcity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.model.WeiXin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：把微信的应答作为 WeiXin 事件发给 CommonPlugin
 * (1 授权 code，2 分享结果，3 小程序返回的 extMsg)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.getInstance().getIWXAPI() == null) {
            MyApplication.getInstance().regToWx();
        }
        api = MyApplication.getInstance().getIWXAPI();
        if (api == null) {
            // Registration failed (logged by regToWx): nothing can be read from WeChat's answer.
            finish();
            return;
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeiXin weiXin = null;
        // Auth responses are matched by class before the type checks run.
        if (resp instanceof SendAuth.Resp) {
            weiXin = new WeiXin(1, ((SendAuth.Resp) resp).code, resp.errCode);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            weiXin = new WeiXin(2, "", resp.errCode);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The pay flows through the mini program: its answer comes back here as extMsg.
            weiXin = new WeiXin(3, ((WXLaunchMiniProgram.Resp) resp).extMsg, resp.errCode);
        }
        // Any other response type posts nothing.
        if (weiXin != null) {
            EventBus.getDefault().post(weiXin);
        }
        // Finishes on every response, whether or not an event was posted.
        finish();
    }
}
