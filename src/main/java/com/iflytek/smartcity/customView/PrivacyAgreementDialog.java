/*
 * Shows the privacy-consent screen as an Activity and reports the user's choice to whichever
 * screen launched it. onCreate reads the optional "privacyList" and "isfirst" extras, and initView
 * builds the agreement text from them. With a non-empty list, each agreement becomes a tappable
 * link that opens SecretActivity. Without one, two fixed links open web pages through
 * HydraManager. Tapping Sure with the box ticked records consent, posts the agreed ids and
 * finishes with RESULT_OK. Exit opens CustomDialog, whose messages come back through handleMessage
 * to dismiss the dialog or finish with RESULT_CANCELED.
 */
package com.iflytek.smartcity.customView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.framebase.utils.ScAppUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.framebase.utils.SpUtil;
import com.iflytek.mobilex.utils.StringUtils;
import com.iflytek.smartcity.R;
import com.iflytek.smartcity.activity.SecretActivity;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.hydra.control.HydraConfig;
import com.iflytek.smartcity.hydra.control.HydraManager;
import com.iflytek.smartcity.model.PrivacyBean;
import com.iflytek.smartcity.utils.NetUtils;
import com.iflytek.smartcity.utils.SysCode;
import com.iflytek.smartcity.utils.push.PushHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @desc：隐私协议弹框
 */
public class PrivacyAgreementDialog extends Activity implements View.OnClickListener, Handler.Callback {
    /**
     * These fragments go through Html.fromHtml, so each <br/> becomes a line break; initView
     * appends them in a fixed order with the clickable agreement names between them.
     */
    private final String PRIVACY_AGREEMENT_ONE = "亲爱的用户，感谢你信任并使用!<br/>我们依据最新法律要求更新了用户注册协议及隐私协议，并根据你使用服务的具体功能对你个人信息进行收集、使用和共享、转让、公开和保护，在使用in骆岗各项服务前，请你仔细阅读";
    private final String PRIVACY_AGREEMENT_TWO = "《用户注册协议》";
    private final String PRIVACY_AGREEMENT_Four = "及";
    private final String PRIVACY_AGREEMENT_Five = "《隐私协议》";
    private final String PRIVACY_AGREEMENT_THREE = "，并确认了解我们对你的个人信息处理原则。<br/>";

    private final String HTML_CONTENT = "我们将通过用户注册协议及隐私协议向你说明：1、为了你可以更好的享受我们提供的商品及服务，我们会根据你的授权内容，收集和使用对应的必要信息（例如你的姓名、联系电话、位置信息等）。<br/>2、你可以对上述信息进行访问、更改、删除以及注销账户，我们会采取业界先进的安全措施保护你的信息安全。<br/>3、未经你同意，我们不会从第三方获取、共享或向其提供你的信息。<br/>";
    private final String PRIVACY_AGREEMENT_Six = "我已阅读并同意";
    private TextView sure;
    private TextView exit;

    private CheckBox checkBox;
    /**
     * isUpdata turns true once any listed agreement has isFunModify 1. Together with isfirst, it
     * decides whether the checkbox row is shown.
     */
    private boolean isUpdata, isfirst;
    private Activity mActivity;
    private Handler mHandler;
    private CustomDialog dialog;
    private TextView privacyAgreeContent;
    private TextView privacyAgreeContent1;
    private TextView xy, xy1, dpa_xy_txt;
    private MyApplication application;
    private HydraConfig hydraConfig;
    private HydraConfig config;
    private RelativeLayout rl_check;
    /**
     * onCreate replaces this with the intent extra, which may be null, so initView and savePravicy
     * both check for null before looping.
     */
    private List<PrivacyBean> privacyList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Serializable List of PrivacyBean under "privacyList". If the extra
        // is absent this is null, and initView then builds the fixed two-link layout instead.
        privacyList = (List<PrivacyBean>) getIntent().getSerializableExtra("privacyList");
        isfirst = getIntent().getBooleanExtra("isfirst", false);
        application = (MyApplication) getApplicationContext();
        mActivity = PrivacyAgreementDialog.this;
        // CustomDialog posts through this handler; handleMessage dismisses it on DISMISSDIALOG and
        // finishes with RESULT_CANCELED on FINISHACTIVITY.
        mHandler = new Handler(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initView();
        // The dialog is built after initView, but clicks only arrive after onCreate returns, so it
        // already exists when Exit is tapped.
        dialog = new CustomDialog(PrivacyAgreementDialog.this, mHandler);

    }


    private void initView() {
        setContentView(R.layout.dialog_privacy_agreement);
        privacyAgreeContent = findViewById(R.id.privacy_agreement_content);
        privacyAgreeContent1 = findViewById(R.id.privacy_agreement_content1);
        exit = findViewById(R.id.exit);
        sure = findViewById(R.id.sure);
        checkBox = findViewById(R.id.dpa_cb1);
        xy = findViewById(R.id.dpa_xy);
        xy1 = findViewById(R.id.dpa_xy1);
        dpa_xy_txt = findViewById(R.id.dpa_xy_txt);
        rl_check = findViewById(R.id.rl_check);
        xy.setOnClickListener(this);
        xy1.setOnClickListener(this);
        exit.setOnClickListener(this);
        sure.setOnClickListener(this);
        // A non-empty list switches to the per-agreement layout and hides the fixed links, whose
        // text would no longer match the listed agreements.
        if (privacyList != null && privacyList.size() > 0) {
            xy.setVisibility(View.GONE);
            xy1.setVisibility(View.GONE);
            dpa_xy_txt.setVisibility(View.GONE);
            privacyAgreeContent1.setVisibility(View.VISIBLE);
            privacyAgreeContent1.setText(Html.fromHtml(PRIVACY_AGREEMENT_Six));
            privacyAgreeContent.setText(Html.fromHtml(PRIVACY_AGREEMENT_ONE));
            for (PrivacyBean p : privacyList) {
                // The guard keeps the flag true once set, so a later item cannot clear it. For
                // isFunModify values 0, 1, 0 the flag goes false, true, and then stays true.
                if (!isUpdata) {
                    isUpdata = p.getIsFunModify() == 1;
                }
                // The name is padded with spaces and book-title marks, so a name "A" gives " 《A》
                // ". The same span object is appended to both text views.
                SpannableString clickString = new SpannableString(" 《" + p.getName() + "》 ");
                // The span captures this iteration's bean, so each link opens its own agreement's
                // url and name.
                clickString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, SecretActivity.class);
                        intent.putExtra("extra_url", p.getUrl());
                        intent.putExtra("title", p.getName());
                        mActivity.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mActivity.getResources().getColor(R.color.privacy_agreement_content));
                        ds.setUnderlineText(false);//去除下划线
                    }
                }, 0, clickString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // In the intro view the links sit between PRIVACY_AGREEMENT_ONE and
                // PRIVACY_AGREEMENT_THREE. In the checkbox label they follow
                // PRIVACY_AGREEMENT_Six.
                privacyAgreeContent.append(clickString);
                privacyAgreeContent1.append(clickString);
            }
            // The non-short-circuit | evaluates both flags but gives the same result as ||. The
            // row shows when any agreement changed or when this is the first run.
            if (isUpdata | isfirst) {
                rl_check.setVisibility(View.VISIBLE);
            } else {
                rl_check.setVisibility(View.GONE);
                // With the row hidden the box can't be ticked, so agreeing counts as ticked.
                checkBox.setChecked(true);
            }
            privacyAgreeContent.append(Html.fromHtml(PRIVACY_AGREEMENT_THREE));
            // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan
            // onClick handlers.
            privacyAgreeContent.setMovementMethod(LinkMovementMethod.getInstance());
            privacyAgreeContent1.setMovementMethod(LinkMovementMethod.getInstance());
            privacyAgreeContent.append(Html.fromHtml(HTML_CONTENT));
        } else {
            //在String字符串中设置超文本样式和点击事件
            SpannableString clickRegistAgreementString = new SpannableString(PRIVACY_AGREEMENT_TWO);
            // Each tap builds a fresh web config and re-initialises the HydraManager singleton
            // before loading. This way the page opened always matches the link that was tapped.
            clickRegistAgreementString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (config == null) {
                        config = new HydraConfig.Builder().create();
                    }
                    HydraConfig webConfig = new HydraConfig.Builder().setWebParam("https://portal.example/luogang-h5/#/agreement?id=1&title=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE&header=0", "1", "1", "用户注册协议").create();
                    HydraManager.getInstance()
                            .init(webConfig)
                            .loadWebViewOther(mActivity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mActivity.getResources().getColor(R.color.privacy_agreement_content));
                    ds.setUnderlineText(false);//去除下划线
                }
            }, 0, clickRegistAgreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString clickPrivateAgreementString = new SpannableString(PRIVACY_AGREEMENT_Five);
            clickPrivateAgreementString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (config == null) {
                        config = new HydraConfig.Builder().create();
                    }
                    HydraConfig webConfig = new HydraConfig.Builder().setWebParam("https://portal.example/luogang-h5/#/agreement?id=2&title=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE&header=0", "1", "1", "隐私协议").create();
                    HydraManager.getInstance()
                            .init(webConfig)
                            .loadWebViewOther(mActivity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mActivity.getResources().getColor(R.color.privacy_agreement_content));
                    ds.setUnderlineText(false);//去除下划线
                }
            }, 0, clickPrivateAgreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // setText clears any earlier text. The appends then give: intro, registration link,
            // "及", privacy link, closing sentence, HTML_CONTENT.
            privacyAgreeContent.setText(Html.fromHtml(PRIVACY_AGREEMENT_ONE));
            privacyAgreeContent.append(clickRegistAgreementString);
            privacyAgreeContent.append(Html.fromHtml(PRIVACY_AGREEMENT_Four));
            privacyAgreeContent.append(clickPrivateAgreementString);
            privacyAgreeContent.append(Html.fromHtml(PRIVACY_AGREEMENT_THREE));
            privacyAgreeContent.setMovementMethod(LinkMovementMethod.getInstance());
            privacyAgreeContent.append(Html.fromHtml(HTML_CONTENT));
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                // Exit does not finish directly; the activity only ends when the dialog posts
                // FINISHACTIVITY.
                dialog.showDialog();

                break;
            case R.id.sure:
                // When the row is hidden, initView has already ticked the box, so agreeing needs
                // no extra tap.
                if (checkBox.isChecked()) {
                    // isClick makes the consent steps run at most once, even if Sure is tapped
                    // again before finish takes effect.
                    if (!isClick) {
                        isClick = true;
                        ScAppUtil.syncIsDebug(this);
                        application.regToWx();
                        // The Baidu map and location SDKs are told consent was given before any
                        // later use of them.
                        SDKInitializer.setAgreePrivacy(application, true);
                        LocationClient.setAgreePrivacy(true);
                        application.setString("USER_AUTHORIZATION", "authorization");
                        // savePravicy sends its request asynchronously, and the activity finishes
                        // without waiting for the reply.
                        savePravicy();
                        PushHelper.init(MyApplication.getInstance());
                        // RESULT_OK tells the launching screen that consent was given. The exit
                        // path returns RESULT_CANCELED instead.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                } else {
                    ScToastUtil.showToast(this, "请先勾选同意以上协议！");
                }
                break;
            case R.id.dpa_xy:
                // Same page-opening steps as the span links: build a config for the chosen
                // agreement, init the singleton, then load.
                if (config == null) {
                    config = new HydraConfig.Builder().create();
                }
                hydraConfig = new HydraConfig.Builder().setWebParam("https://portal.example/luogang-h5/#/agreement?id=1&title=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE&header=0", "1", "1", "用户注册协议").create();
                HydraManager.getInstance()
                        .init(hydraConfig)
                        .loadWebViewOther(mActivity);
                break;
            case R.id.dpa_xy1:
                if (config == null) {
                    config = new HydraConfig.Builder().create();
                }
                hydraConfig = new HydraConfig.Builder().setWebParam("https://portal.example/luogang-h5/#/agreement?id=2&title=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE&header=0", "1", "1", "隐私协议").create();
                HydraManager.getInstance()
                        .init(hydraConfig)
                        .loadWebViewOther(mActivity);
                break;
        }
    }

    /**
     * Set on the first accepted tap of Sure and never reset in this class.
     */
    private boolean isClick = false;

    /**
     * Reports the accepted agreement ids to the server, and only when a token is stored. The
     * callback only logs a failure or reads the reply.
     */
    private void savePravicy() {
        Log.e("savePravicy:token ", StringUtils.isNotBlank(SpUtil.getString(this, "token")) ? "present" : "absent");

        String url = "https://portal.example/luogang-h5/app/api/conformance?";
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        // The stored token is sent as a Bearer value unless it is blank or the literal text
        // "null". In that case the header carries "Bearer " alone.
        if (StringUtils.isNotBlank(SpUtil.getString(this, "token")) & !SpUtil.getString(this, "token").equals("null")) {
            headerMap.put("Authorization", "Bearer " + SpUtil.getString(this, "token"));
        } else {
            headerMap.put("Authorization", "Bearer ");
        }

        // Without a stored token no request is made at all, so consent given before login is only
        // recorded locally through USER_AUTHORIZATION.
        if (StringUtils.isNotBlank(SpUtil.getString(this, "token"))) {
            String ids = "";
            if (privacyList != null && privacyList.size() > 0) {
                for (PrivacyBean p : privacyList) {
                    // Builds one query pair per bean. For ids 3 and 7 this gives "ids=3&ids=7&",
                    // and the trailing & is cut below to make "...conformance?ids=3&ids=7".
                    ids = ids + "ids=" + p.getId() + "&";
                }

            }
            // With no list, ids stays empty and the URL ends at "?". The body is an empty string.
            NetUtils.nonSyncPost(url + (StringUtils.isNotBlank(ids) ? ids.substring(0, ids.length() - 1) : ids), "", headerMap, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ScLogUtil.d("xll", e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read to complete the response, and its content is not used.
                    response.body().string();
                }
            });
        }

    }

    /**
     * Receives the messages CustomDialog posts through mHandler. Returning false follows the
     * Handler.Callback contract, so the Handler's own handleMessage also runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SysCode.WS_STATE.DISMISSDIALOG:
                dialog.dismiss();

                break;
            case SysCode.WS_STATE.FINISHACTIVITY:
                // RESULT_CANCELED tells the launcher the user declined.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
        return false;
    }

    /**
     * Back presses skip the superclass handling, so the shown ways off this screen are agreeing or
     * the Exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键的处理方法
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果按了返回键，则
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a web config from the given url and title and opens it through HydraManager, the same
     * steps the inline link handlers take.
     */
    private void gopravicy(String url, String title) {
        HydraConfig config = new HydraConfig.Builder().setWebParam(url, "1", "1", title).create();
        HydraManager.getInstance().init(config).loadWebViewOther(PrivacyAgreementDialog.this);
    }

}
