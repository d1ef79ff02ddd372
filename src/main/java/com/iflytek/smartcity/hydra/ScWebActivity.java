package com.iflytek.smartcity.hydra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.smartcity.R;
import com.iflytek.smartcity.event.OtherEvent;
import com.iflytek.smartcity.event.PushEvent;
import com.iflytek.smartcity.hydra.control.HydraConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description Hydra页面：按 HydraConfig 加载 extra_url，可带标题栏与返回
 */
public class ScWebActivity extends ScBaseWebActivity {

    /** The home page, opened when the activity is started without a config. */
    public static final String HOME_URL = "https://shop.example/app-h5/";
    /** Extra of MfrMessageActivity: a push body for the page. */
    public static final String EXTRA_PUSH_BODY = "event_app_norunning_to_detail";

    /** Open pages, oldest first; a PushEvent goes to the newest one not finishing. */
    private static final List<ScWebActivity> sPages = new ArrayList<>();
    /** The OtherEvent already taken by a page, so the other open pages skip it. */
    private static OtherEvent sHandledOtherEvent;

    private HydraConfig config;
    private View header;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_web);
        sPages.add(this);
        config = (HydraConfig) getIntent().getSerializableExtra(HydraConfig.HYDRA_THIS_CONFIG);
        if (config == null) {
            // Started without a config (as MfrMessageActivity does): open home, as WelcomeActivity does.
            config = new HydraConfig.Builder().setWebParam(HOME_URL, "1", "0", "").create();
        }
        header = findViewById(R.id.header);
        title = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if ("1".equals(config.getIsAddHeader())) {
            header.setVisibility(View.VISIBLE);
            title.setText(config.getServiceName());
        } else {
            header.setVisibility(View.GONE);
        }
        FrameLayout container = findViewById(R.id.web_container);
        hydraLoadUrl(container, this, config.getExtra_url());

        String pushBody = getIntent().getStringExtra(EXTRA_PUSH_BODY);
        if (pushBody != null) {
            sendPushMessage(pushBody);
        }
    }

    /**
     * 把推送内容交给页面
     */
    private void sendPushMessage(String body) {
        mHydraWebView.loadUrl("javascript:getPushMessage_app(" + JSONObject.quote(body) + ")");
    }

    /**
     * A push tap while the app is in front. Every open page is subscribed, but only the newest page
     * that is not finishing (the one the user sees) hands the body to its page, so it arrives once.
     * A background tap opens a page through MyApplication, and the page MfrMessageActivity starts
     * carries its body itself: open pages skip both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEvent(PushEvent event) {
        if (topPage() != this || event.msgBody == null || event.backgroud
                || !"event_app_running_to_detail".equals(event.isAlive)) {
            return;
        }
        sendPushMessage(event.msgBody);
    }

    /**
     * Posted by CommonPlugin.closeWebViewToLogin just before its page finishes. MAIN_ORDERED runs
     * this after that post has returned, so the closing page is already finishing and skips it;
     * the first page still open takes the event, and the static field makes the others skip it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onOtherEvent(OtherEvent event) {
        if (isFinishing() || event == sHandledOtherEvent) {
            return;
        }
        sHandledOtherEvent = event;
        mHydraWebView.loadUrl(event.getOpturl());
        title.setText(event.getOpttitle());
    }

    private static ScWebActivity topPage() {
        for (int i = sPages.size() - 1; i >= 0; i--) {
            if (!sPages.get(i).isFinishing()) {
                return sPages.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back goes back in the page's history first, and closes the page only at its start.
        if (mHydraWebView != null && mHydraWebView.canGoBack()) {
            mHydraWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base turns the camera's 111 into TestEvent; the chrome client takes its file chooser codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (mHydraWebChromeClient != null) {
            mHydraWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        sPages.remove(this);
        super.onDestroy();
    }
}
