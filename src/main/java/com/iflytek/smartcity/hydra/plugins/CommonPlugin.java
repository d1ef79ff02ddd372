/*
 * Connects web pages shown in a Hydra web view to native Android features. These include push
 * registration, camera capture and upload, file downloads, permissions, WeChat login, share, pay
 * and mini programs, Alipay, recording, speech playback, maps and notification checks. Each public
 * method taking a JsMessage reads its parameters and answers through sendResult, mostly with 10000
 * on success and 99999 on failure, or by injecting javascript into the hosting ScBaseWebActivity.
 * Many flows span several calls: a method saves the JsMessage or its inputs in a field, then an
 * EventBus subscriber or the mHandler message loop finishes the work. Each saved field holds one
 * pending request, so a second call of the same kind replaces the first.
 */
package com.iflytek.smartcity.hydra.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.alipay.sdk.app.EnvUtils;
import com.baidu.location.BDLocation;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.framebase.utils.NetUtil;
import com.iflytek.framebase.utils.ScFileUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScStatusBarUtil;
import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.framebase.utils.SpUtil;
import com.iflytek.hydra.framework.HydraEngine;
import com.iflytek.hydra.framework.HydraPlugin;
import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.hydra.framework.bridge.JsResult;
import com.iflytek.mobilex.utils.StringUtils;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.event.OtherEvent;
import com.iflytek.smartcity.event.TestEvent;
import com.iflytek.smartcity.http.UploadVo;
import com.iflytek.smartcity.hydra.ScBaseWebActivity;
import com.iflytek.smartcity.hydra.control.HydraConfig;
import com.iflytek.smartcity.hydra.control.HydraManager;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.BridgeCameraDto;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.BridgeCameraVo;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.CameraPictureUploadDto;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.CameraPictureUploadVo;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.OpenCustomerServiceChatVo;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.PushAliasVo;
import com.iflytek.smartcity.model.StateResult;
import com.iflytek.smartcity.model.WeiXin;
import com.iflytek.smartcity.push.JPushUtil;
import com.iflytek.smartcity.service.AstTaskService;
import com.iflytek.smartcity.service.DownloadService;
import com.iflytek.smartcity.utils.DeviceUtils;
import com.iflytek.smartcity.utils.JsonUtil;
import com.iflytek.smartcity.utils.MapUtils;
import com.iflytek.smartcity.utils.MediaRecorderUtil;
import com.iflytek.smartcity.utils.NetUtils;
import com.iflytek.smartcity.utils.Util;
import com.iflytek.smartcity.utils.VerifyUtil;
import com.iflytek.smartcity.utils.permission.OnPermissionCallback;
import com.iflytek.smartcity.utils.permission.PermissionConstants;
import com.iflytek.smartcity.utils.permission.PermissionInterceptor;
import com.iflytek.smartcity.utils.permission.XXPermissions;
import com.iflytek.smartcity.utils.push.PushHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance is bound to one ScBaseWebActivity page. It registers with EventBus in the
 * constructor and unregisters in onDestroy, so the subscriber methods below only fire while the
 * page is alive.
 */
public class CommonPlugin extends HydraPlugin {
    /**
     * Holds the message from getWeChatAuthorize. onEventMainThread answers it when a WeiXin event
     * of type 1 carries the authorization code; it stays null until an authorization has been
     * started.
     */
    public JsMessage wechatJmsg;
    /**
     * Callback shape for helpers that report back to the page; openMap passes a lambda of this
     * shape that forwards straight to sendResult.
     */
    public interface PluginCallback {
        void result(JsMessage message, int code, String msg);
    }

    private static final String TAG = CommonPlugin.class.getSimpleName();
    // 音频输入-麦克风
    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    private static final int AUDIO_CHANNEL = 1;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private final MyApplication application;
    private static final int THUMB_SIZE = 150;

    /**
     * Recording sample rate in Hz. With mono 16-bit PCM, one second of capture is 16000 samples,
     * or 32000 bytes.
     */
    private int audioSampleRate = 16000;
    /**
     * Player for the latest speak reply. It is replaced on each successful reply and stopped by
     * releaseAudioTrack or stopSpeak.
     */
    private AudioTrack audioTrack;
    private int bufferSize;
    private AudioRecord mAudioRecord;
    /**
     * Sent to AstTaskService as an extra when recording starts. recordStop sets it false, but it
     * stops the service through the application object.
     */
    private boolean isWorking = false;
    /**
     * Message saved by recordStart; onUpdateMessageEvent answers it with every String event it
     * receives.
     */
    private JsMessage recordJs;
    /**
     * Shared by downOpen and downImg and read by mHandler message 12, so only the latest download
     * request is tracked.
     */
    private JsMessage downJs;
    /**
     * Saved by getUmengToken so that a later StateResult event delivered to onEventMainThread can
     * be answered.
     */
    private JsMessage umJsMessage;
    /**
     * What-code for payment messages; mHandler only logs messages with this code.
     */
    private int SDK_PAY_FLAG = 1011;
    private BDLocation mBDLocation;
    private boolean isDone = false;
    /**
     * Hosting page taken from getContext. The cast means this plugin can only be created inside a
     * ScBaseWebActivity.
     */
    private ScBaseWebActivity mActivity;

    /**
     * 发送到朋友
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    /**
     * 分享到朋友圈
     */
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;

    public CommonPlugin(HydraEngine engine) {
        super(engine);
        // The application context must be a MyApplication. It supplies the WeChat API, takes the
        // shared recorder and is given this page on the next line.
        application = (MyApplication) mContext.getApplicationContext();
        mActivity = (ScBaseWebActivity) getContext();
        application.setWebActivity(mActivity);
        mediaRecorderUtil = new MediaRecorderUtil(mContext);
        // EventBus throws when the same instance is registered twice, so the check keeps a
        // repeated registration from failing.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 页面销毁时不再接收事件
     */
    @Override
    public void onDestroy() {
        // Without this, EventBus keeps a reference to the plugin and keeps delivering camera,
        // speech and WeChat events to a finished page.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取推送唯一标识
     * @param jsMessage
     */
    public void getRegistrationID(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "getRegistrationID : " + jsMessage);
        // Replies with a one-field JSON object built by String.format; for example, an id abc
        // gives {"registrationID":"abc"}.
        sendResult(jsMessage, 10000, String.format("{\"registrationID\":\"%s\"}", JPushUtil.getInstance().getRegistrationID()));
    }

    /**
     * 设置推送别名
     * @param jsMessage
     */
    public void setJPushAlias(JsMessage jsMessage) {
        // Maps the whole parameter object onto PushAliasVo through getBridgeVo. The reply is code
        // 1 whatever setAlias does.
        PushAliasVo pushAliasVo = getBridgeVo(jsMessage, PushAliasVo.class);
        JPushUtil.getInstance().setAlias(pushAliasVo.getJPushAlias());
        sendResult(jsMessage, 10000, "{\"code\":\"1\"}");
    }

    private String cameraImageSavePath;

    /**
     * 打开摄像头
     * @param jsMessage
     */
    public void webviewCameraCallHandler(JsMessage jsMessage) {
        // Both storage write and camera access must be granted before a photo path is prepared.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // When any permission is missing, a system request is fired with code 204 and the page
        // gets code 0 at once. The page has to call again after the user grants, because
        // onRequestPermissionsResult does not resume this call.
        if(requestPermissionIfNeed(permissions, 204)){
            sendResult(jsMessage, 10000, "{\"code\":\"0\",\"msg\":\"缺少权限\"}");
            return;
        }
        BridgeCameraVo cameraVo = getBridgeVo(jsMessage, BridgeCameraVo.class);
        // Remembers where the picture is to be written; onMessageEvent later reads the file from
        // this path.
        cameraImageSavePath = DeviceUtils.pathToCamera(mActivity);
        // Arms onMessageEvent, which ignores TestEvent unless this flag is set.
        isTakingPhoto = true;
    }

    /**
     * 对图片文件进行上传
     * @param jsMessage
     */
    public void webviewUploadCallHandler(JsMessage jsMessage) {
        CameraPictureUploadVo cameraPictureUploadVo = getBridgeVo(jsMessage, CameraPictureUploadVo.class);
        // Strips every backslash from the path sent by the page, so an escaped value such as
        // a\/b.jpg becomes a/b.jpg before upload.
        cameraPictureUploadVo.setFile(cameraPictureUploadVo.getFile().replace("\\", ""));
        ScLogUtil.d(TAG, "cameraPictureUploadVo : " + cameraPictureUploadVo);
        // The outcome reaches the page through the webviewUploadCallHandler_app javascript
        // function, not through sendResult, so this JsMessage is never answered directly.
        upload(cameraPictureUploadVo);
    }

    private void upload(CameraPictureUploadVo cameraPictureUploadVo) {
        // Both outcomes end in the same page function: status 1 with the uploaded URL, or status 0
        // with an empty URL.
        NetUtils.upload(cameraPictureUploadVo, new Callback<UploadVo>() {
            @Override
            public void onResponse(Call<UploadVo> call, Response<UploadVo> response) {
                UploadVo bean = response.body();
                ScLogUtil.d(TAG, "body : " + bean);
                // A response counts as success only when the body, its data and a non-empty url
                // all exist; an HTTP error or an empty body falls through to onFailure.
                if(bean != null && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getUrl())){
                    String s = JsonUtil.objectToJson(new CameraPictureUploadDto("1", bean.getData().getUrl()));
                    mActivity.loadJSUrl("javascript:webviewUploadCallHandler_app('" + s + "')");
                } else {
                    // Routing through onFailure keeps a single failure reply. The IOException only
                    // carries the HTTP code and is not read there.
                    onFailure(call, new IOException("no url in the answer, HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<UploadVo> call, Throwable t) {
                String s = JsonUtil.objectToJson(new CameraPictureUploadDto("0", ""));
                mActivity.loadJSUrl("javascript:webviewUploadCallHandler_app('" + s + "')");
            }
        });
    }

    /**
     * Set by webviewCameraCallHandler and cleared by the first TestEvent that arrives after it.
     */
    private boolean isTakingPhoto = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TestEvent bm) {
        // TestEvent is delivered on the main thread. Without an armed camera request, the event is
        // ignored.
        if (!isTakingPhoto) {
            return;
        }
        // Cleared before the file is read, so a duplicate event sends nothing a second time.
        isTakingPhoto = false;
        File file = new File(cameraImageSavePath);
        ScLogUtil.d(TAG, "onMessageEvent : file.length() -> " + file.length());
        // File.length is 0 for a missing or empty file, so a capture that wrote nothing sends
        // nothing to the page.
        if (file.length() > 0) {
            // The page gets a data URI: ScFileUtil reads the file as a bitmap and encodes it as
            // base64, and the JPEG MIME prefix is added in front.
            String file2Base64 = "data:image/jpeg;base64," + ScFileUtil.file2Bitmap2Base64(file);
            String json = JsonUtil.objectToJson(new BridgeCameraDto(cameraImageSavePath, file2Base64));
            ScLogUtil.d(TAG, "onMessageEvent : file2Base64 -> " + json.length());
            // The JSON with the saved path and the data URI is placed inside single quotes in the
            // javascript call.
            mActivity.loadJSUrl("javascript:webviewCameraCallHandler_app('" + json + "')");
        }
    }

    /**
     * 新打开一个页面
     * @param jsMessage
     */
    public void go2Url(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "go2Url : " + jsMessage);
        // When the message or its parameters are null, nothing happens and no result is sent.
        if (jsMessage != null && jsMessage.parameters != null) {
            try {
                //获取url
                String url = jsMessage.parameters.optString("url");
                //获得页面标题
                String title = jsMessage.parameters.optString("title");
                //打开新的webview页面
                HydraConfig config = new HydraConfig.Builder().setWebParam(url, "1", "1", title).create();
                // Builds a config from url and title and hands it to HydraManager to open another
                // web view page from this activity. Missing keys become empty strings through
                // optString.
                HydraManager.getInstance().init(config).loadWebViewOther(mActivity);
            } catch (Exception e){
                ScLogUtil.e(e);
                // Only an exception from building or opening the page produces a 99999 reply; a
                // successful open sends no result.
                sendResult(jsMessage, 99999, "获取跳转链接失败");
            }
        }
    }

    /**
     * 下载/打开文件
     *
     * @param jsMessage 传来的数据
     */
    public void downOpen(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "downOpen : " + jsMessage);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If storage permission has to be requested, the call returns without any reply; the page
        // must call again once the user grants it.
        if(requestPermissionIfNeed(permissions, 204)){
            return;
        }
        if (jsMessage != null) {
            //获取文件下载的地址，进入文件下载的url的解析流程
            downJs = jsMessage;
            // downJs is overwritten here. mHandler message 12 later reads fjmc, id and type from
            // this saved message, so a later download call replaces these values.
            String url = downJs.parameters.optString("url");
            // false marks an ordinary file; this flag travels to DownloadService as the isDownImg
            // extra when a first download starts.
            isDownImg = false;
            if (StringUtils.isNotBlank(url)) {
                // Asynchronous size lookup. The answer arrives as mHandler message 12, with size
                // and url in its data bundle.
                ScFileUtil.getFileLength(url, mHandler);
            } else {
                // A blank or missing url answers 99999 at once, without a size lookup.
                sendResult(downJs, 99999, "文件下载地址获取失败");
            }
        }
    }

    /**
     * Set by downOpen (false) and downImg (true) just before the size lookup, and read by mHandler
     * when a new download is started.
     */
    private boolean isDownImg;

    /**
     * 下载/打开图片
     *
     * @param jsMessage 传来的数据
     */
    public void downImg(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "downImg : " + jsMessage);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(requestPermissionIfNeed(permissions, 204)){
            return;
        }
        if (jsMessage != null) {
            //获取文件下载的地址，进入文件下载的url的解析流程
            downJs = jsMessage;
            String url = downJs.parameters.optString("url");
            // Same flow as downOpen; only this flag differs.
            isDownImg = true;
            if (StringUtils.isNotBlank(url)) {
                ScFileUtil.getFileLength(url, mHandler);
            } else {
                sendResult(downJs, 99999, "文件下载地址获取失败");
            }
        }
    }

    /**
     * 设置statusbar文字颜色
     * @param jsMessage 传来的数据
     */
    public void setTopbarColor(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "setTopbarColor : " + jsMessage);
        if (jsMessage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A missing type gives 0 from optInt, and the value is passed unchanged to the
                // activity.
                int type = jsMessage.parameters.optInt("type");
                mActivity.setStatusBarTextColor(type);
                // The success reply is an empty JSON object, {}.
                sendResult(jsMessage, 10000, jsonObject.toString());
            } catch (Exception e) {
                ScLogUtil.e(e);
                sendResult(jsMessage, 99999, "");
            }
        }
    }

    /**
     * 请求相关权限
     * @param permissions
     * @param requestCode
     * @return 是否发起了权限申请
     */
    private boolean requestPermissionIfNeed(String[] permissions, int requestCode) {
        ScLogUtil.d(TAG, "requestPermissionIfNeed : " + requestCode);
        // Returns true only when a request dialog has just been fired. Callers take true as a
        // signal to stop now, and false as a signal to go ahead.
        boolean shouldApply = false;
        // Below Android 6.0, runtime checks do not apply, so nothing is requested and false is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needApplyPermission = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // Collects only the missing permissions; for example, with camera granted and
                // storage not, only storage is requested.
                if(mContext.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED){
                    needApplyPermission.add(permissions[i]);
                }
            }
            // Everything is already granted: no dialog is shown and the caller may proceed.
            if(needApplyPermission.size() == 0){
                return false;
            }
            ((Activity) mContext).requestPermissions(needApplyPermission.toArray(new String[needApplyPermission.size()]), requestCode);
            shouldApply = true;
        }
        return shouldApply;
    }

    /**
     * 权限申请返回结果
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 申请结果数组，里面都是int类型的数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 203 and 204 share the same handling; any other code does nothing here.
        switch (requestCode) {
            case 203:
            case 204:
                // The first denied entry shows a storage toast and stops the loop. An empty result
                // array shows nothing, and the original bridge call is not retried.
                if (grantResults.length > 0) {
                    for(int i = 0; i < grantResults.length; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            Toast.makeText(mContext, "请添加存储权限！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                break;
        }
    }


    /**
     * 分享url
     *
     * @param jsMessage 传来的数据
     */
    public void shareUrl(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "shareUrl : " + jsMessage);
        if (jsMessage != null) {
            // WeChat must be installed; otherwise a toast is shown and the page gets no reply.
            if (!Util.isWeixinAvilible(mContext)) {
                ScToastUtil.showToast(mContext, "请先安装微信!");
                return;
            }
            //获取分享文章的标题
            title = jsMessage.parameters.optString("title");
            //获取分享文章的简单描述
            content = jsMessage.parameters.optString("content");
            //获取分享文章的链接
            url = jsMessage.parameters.optString("url");
            //获取分享文章的类型
            flag = jsMessage.parameters.optString("type");
            //获取分享文章的图片的链接地址
            photo = jsMessage.parameters.optString("photo");
            try {
                //判断分享文章图片的链接地址是否为空
                bmp = null;
                if (StringUtils.isNotBlank(photo)) {

                    // Util.returnBitMap reports through mHandler message 1, with the bitmap in
                    // msg.obj.
                    Util.returnBitMap(photo, mHandler);
                } else {
                    Util.returnBitMap(photo, mHandler);
                }
            } catch (Exception e) {
                ScLogUtil.e(e);
                ScToastUtil.showToast(mContext, "请先安装微信!");
            }
        }
    }

    /**
     * 微信授权
     *
     * @param jsMessage 传来的数据
     */
    public void getWeChatAuthorize(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "getWeChatAuthorize : " + jsMessage);
        if (jsMessage != null) {
            if (!Util.isWeixinAvilible(mContext)) {
                ScToastUtil.showToast(mContext, "请先安装微信!");
                return;
            }
            // sendReq runs on a new thread. The result comes back later as a WeiXin event of type
            // 1, handled in onEventMainThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state is the current time in milliseconds, so each request carries a
                    // different value.
                    req.state = String.valueOf(System.currentTimeMillis());
                    application.getIWXAPI().sendReq(req);
                }
            }).start();
            // Saved so that onEventMainThread can answer this message with the authorization code.
            wechatJmsg = jsMessage;
        }
    }

    /**
     * 转换
     * url逻辑下的分享转换
     *
     * @param type 分享类型
     * @return url分享的唯一值
     */
    private String buildTransaction(String type) {
        ScLogUtil.d(TAG, "buildTransaction : " + type);
        // Appends the current millisecond count to the type: webpage becomes webpage followed by
        // the digits of the time, and a null type gives the time alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 开始录音
     * @param jsMessage 传来的参数
     */
    public void recordStart(JsMessage jsMessage){
        ScLogUtil.d(TAG, "recordStart : " + jsMessage);
        if(jsMessage != null) {
            // Stored so that speech results posted later as String events reach this message.
            recordJs = jsMessage;
            isWorking = true;
            // Smallest buffer the device accepts for 16000 Hz mono 16-bit input. The same size is
            // passed to AstTaskService.
            bufferSize = AudioRecord.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_IN_MONO, AUDIO_FORMAT);
            mAudioRecord = new AudioRecord(AUDIO_INPUT, audioSampleRate, AudioFormat.CHANNEL_IN_MONO, AUDIO_FORMAT, bufferSize);
            // The recorder is handed to the application object before the state check below, so it
            // is reachable outside this class.
            application.setmAudioRecord(mAudioRecord);
            // If initialization fails, the recorder is released, a toast is shown and the page
            // gets no reply.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.release();
                mAudioRecord = null;
                Toast.makeText(mContext, "初始化失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Recording starts before the service is launched with the buffer size and the working
            // flag as extras.
            mAudioRecord.startRecording();
            Intent intent = new Intent(mContext, AstTaskService.class);
            intent.putExtra("bufferSize", bufferSize);
            intent.putExtra("isWorking", isWorking);
            mContext.startService(intent);
        }
    }

    /**
     * 停止录音
     * @param jsMessage
     */
    public void recordStop(JsMessage jsMessage){
        ScLogUtil.d(TAG, "recordStop : " + jsMessage);
        if(jsMessage != null){
            isWorking = false;
            // Stopping is delegated to the application; the recorder is not released in this
            // class.
            application.stopService(mContext);
        }
    }

    public void speak(JsMessage jsMessage){
        ScLogUtil.d(TAG, "speak : " + jsMessage);
        if(jsMessage != null){
            // Any playback from an earlier call is stopped and released before a new request is
            // sent.
            releaseAudioTrack();
            String tts = jsMessage.parameters.optString("text");
            String vcn = jsMessage.parameters.optString("type");
            JsonObject sessionParam = new JsonObject();
            // Request body is {sessionParam:{sid, native_voice_name: the page's type}, text,
            // endFlag:true}, posted as JSON.
            sessionParam.addProperty("sid", "123");
            sessionParam.addProperty("native_voice_name", vcn);
            JsonObject params = new JsonObject();
            Map<String, String> head = new HashMap<>();
            head.put("Content-Length", "");
            head.put("Content-Type", "application/json");
            params.add("sessionParam", sessionParam);
            params.addProperty("text", tts);
            params.addProperty("endFlag", true);
            // The service URL comes from the smartcity.ttsUrl system property, with the built-in
            // default used when the property is unset.
            String urlEntry = System.getProperty("smartcity.ttsUrl", "http://203.0.113.10:10011/createRec");
            // Toasts in this callback are posted through runOnUiThread, so they show correctly
            // whichever thread delivers the callback.
            NetUtils.nonSyncPost(urlEntry, params.toString(), head, new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Network failures are only logged; the page gets no reply from this method at
                    // all.
                    ScLogUtil.d("ttslog", e.toString());
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    String result = response.body().string();
                    List<byte[]> res = new ArrayList<>();
                    // Any body containing errCode is treated as an error report and not played. A
                    // nonzero result.errCode shows a toast; a zero value does nothing.
                    if (result.contains("errCode")) {
                        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                        if (jsonObject.has("result")) {
                            JsonObject jsonResult = jsonObject.getAsJsonObject("result");
                            if (jsonResult.has("errCode")) {
                                if (jsonResult.get("errCode").getAsInt() != 0) {
                                    mActivity.runOnUiThread(() -> Toast.makeText(mContext, "解析失败!", Toast.LENGTH_SHORT).show());
                                }
                            }
                        }
                    } else {
                        // Otherwise the body is newline-separated JSON, each line carrying base64
                        // audio in result.data. The decoded chunks are joined into one PCM buffer.
                        getBytes(result, res);
                        // An empty body gives a zero-length buffer, which creates a track but
                        // plays nothing.
                        byte[] bytes = combineArrays(res.stream().toArray(byte[][]::new));
                        if (bytes != null) {
                            // Playback format is fixed at 8000 Hz stereo 16-bit PCM, so one second
                            // of audio takes 32000 bytes.
                            int mBufferSize = AudioTrack.getMinBufferSize(8000,
                                    AudioFormat.CHANNEL_OUT_STEREO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                            audioTrack = new AudioTrack(
                                    new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .build(),
                                    new AudioFormat.Builder()
                                            .setSampleRate(8000)
                                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                                            .build(),
                                    mBufferSize,
                                    AudioTrack.MODE_STREAM,
                                    AudioManager.AUDIO_SESSION_ID_GENERATE);
                            // If the track cannot be created, a toast is shown and the audio is
                            // dropped.
                            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                                mActivity.runOnUiThread(() -> Toast.makeText(mContext, "初始化失败!", Toast.LENGTH_SHORT).show());
                                return;
                            }
                            // In stream mode, play starts the track and write then feeds the whole
                            // buffer, blocking this callback thread until the data has been
                            // queued.
                            audioTrack.play();
                            audioTrack.write(bytes, 0, bytes.length);
                        }
                    }
                }
            });
        }
    }

    /**
     * 停止并释放播放器
     */
    private void releaseAudioTrack() {
        // release leaves the track in STATE_UNINITIALIZED. Because of this state check, repeated
        // calls do nothing even though the field still references the old track.
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
            audioTrack.release();
            ScLogUtil.d(TAG, "pausePlay: isPlaying false");
        }
    }

    public void stopSpeak(JsMessage jsMessage){
        ScLogUtil.d(TAG, "stopSpeak : " + jsMessage);
        if (jsMessage != null){
            // Returns quietly when nothing has been played or the track was already released.
            if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                return;
            }
            audioTrack.stop();
            audioTrack.release();
        }
    }

    public void go2AR(JsMessage jsMessage){
        // Only logs the call; no result is sent.
        ScLogUtil.d(TAG, "go2AR : " + jsMessage);
    }

    /**
     * 获取屏幕宽高
     *
     * @param jsMessage 传来的数据
     */
    public void sendStatusBarHeight(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "sendStatusBarHeight : " + jsMessage);
        if (jsMessage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                WindowManager wm = mActivity.getWindow().getWindowManager();
                Point point = new Point();
                // getRealSize gives the full display size in pixels, including the system bars.
                wm.getDefaultDisplay().getRealSize(point);
                // Reply fields: height is the status bar height, and x and y are the display width
                // and height.
                jsonObject.put("height", ScStatusBarUtil.getStatusBarHeight(mContext));
                jsonObject.put("x", point.x);
                jsonObject.put("y", point.y);
                sendResult(jsMessage, 10000, jsonObject.toString());
            } catch (Exception e) {
                ScLogUtil.e(e);
                sendResult(jsMessage, 99999, "获取宽高失败");
            }
        }
    }

    public void clean(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "clean : " + jsMessage);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Returns without a reply when storage permission has to be requested first.
        if(requestPermissionIfNeed(permissions, 204)){
            return;
        }
        // Util.cleanCache reports success as a boolean: true answers with a message, false with
        // 99999.
        boolean isClearCache = Util.cleanCache(mActivity);
        if (isClearCache) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", "清除成功");
                sendResult(jsMessage, 10000, jsonObject.toString());
            } catch (JSONException e) {
                ScLogUtil.e(e);
                sendResult(jsMessage, 99999, "清除失败");
            }
        } else {
            sendResult(jsMessage, 99999, "清除失败");
        }
    }

    /**
     *处理语音识别结果
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMessageEvent(String event) {
        //UI刷新
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", event);
            Log.e("onUpdateMessageEvent: ", jsonObject.toString());
            // Every String posted on EventBus lands here and is forwarded to the message saved by
            // recordStart. Before any recording starts, recordJs is null.
            sendResult(recordJs, new JsResult(10000, jsonObject.toString(), 1));
        } catch (JSONException e) {
            ScLogUtil.e(e);
            sendResult(recordJs, 99999, "获取数据失败");
        }
    }

    /**
     * 微信授权结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        //UI刷新
        if (event instanceof WeiXin) {
            // Because this method subscribes to Object, every event posted on the bus arrives
            // here; only WeiXin and StateResult events are acted on.
            WeiXin obj = (WeiXin) event;
            Log.i("wxlog", "收到eventbus请求 type:" + obj.getType());
            // Type 1 is the authorization reply; its code goes to the message saved by
            // getWeChatAuthorize.
            if (obj.getType() == 1) {
                String code = obj.getCode();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    Log.i("wxlog", "收到eventbus请求 type:" + jsonObject.toString());
                    sendResult(wechatJmsg, new JsResult(10000,jsonObject.toString(),0));
                } catch (JSONException e) {
                    ScLogUtil.e(e);
                    sendResult(wechatJmsg, 99999, "微信登录失败");
                }
            } else if (obj.getType() == 2) {
                // Type 2 is a share result; it is only logged, and nothing is sent to the page.
                switch (obj.getErrCode()) {
                    case BaseResp.ErrCode.ERR_OK:
                        Log.i("wxlog", "微信分享成功.....");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Log.i("wxlog", "微信分享取消.....");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        Log.i("wxlog", "微信分享被拒绝.....");
                        break;
                    default:
                        break;
                }
            } else if (obj.getType() == 3) {
                // Type 3 passes the code to the page function userquxiao through javascript.
                Log.e("onEventMainThread: payevent", obj.getCode());
                mActivity.loadJSUrl("javascript:userquxiao('" + obj.getCode() + "')");
            }
        } else if (event instanceof StateResult) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The exception is turned into text by string concatenation, so a null exception
                // is sent as the text null.
                jsonObject.put("rep", "" + ((StateResult) event).getException());
            } catch (JSONException e) {
                ScLogUtil.e(e);
            }
            // Answers the message kept by getUmengToken. The reply is sent even when the put above
            // failed, with whatever the object then holds.
            sendResult(umJsMessage, new JsResult(10000, jsonObject.toString(), 0));
        }
    }
    /**
     *解析返回的音频流
     */
    private void getBytes(String res, List<byte[]> result) {
        // Each line is parsed on its own. A line that is not JSON or lacks result.data is logged
        // and skipped, so one bad chunk does not discard the others.
        String[] strings = res.split("\n");
        JSONObject object = null;
        for (String s : strings) {
            try {
                object = new JSONObject(s);
                JSONObject result1 = object.getJSONObject("result");
                String data1 = result1.getString("data");
                byte[] decode = Base64.decode(data1, Base64.DEFAULT);
                result.add(decode);
            } catch (Exception e) {
                ScLogUtil.e(e);
            }
        }
    }

    //合并若干个字节数组成一个字节数组
    private static byte[] combineArrays(byte[]... arrays) {
        // Works in two passes: first the total length, then copies at running offsets. For arrays
        // of 2 and 3 bytes, the result has 5 bytes, with the second array copied from offset 2.
        int size = 0;
        for (byte[] array : arrays) {
            size += array.length;
        }
        byte[] result = new byte[size];
        // size is reused as the write offset for the second pass.
        size = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, size, array.length);
            size += array.length;
        }
        return result;
    }

    /**
     * 获取sd卡缓存大小
     *
     * @param jsMessage 传来的数据
     */
    public void getCacheSize(JsMessage jsMessage) {
        if (jsMessage != null) {
            File dir = null;
            // The external cache is counted only when external storage is mounted; otherwise only
            // the internal cache size is reported.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = mContext.getExternalCacheDir();
            }
            File cacheDir = mContext.getCacheDir();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("size", dir != null ? Util.getCacheSize(dir, cacheDir) : Util.getCacheSize(cacheDir));
                sendResult(jsMessage, 10000, jsonObject.toString());
            } catch (Exception e) {
                ScLogUtil.e(e);
                sendResult(jsMessage, 99999, "获取缓存大小失败");
            }
        }
    }

    /**
     * 判断是否是ｗ网络 是否存在网络连接
     *
     * @param jsMessage 传来的数据
     */
    public void isWifi(JsMessage jsMessage) {
        if (jsMessage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // mActivity is taken again from getContext on each call.
                mActivity = (ScBaseWebActivity) getContext();
                // netType 1 means Wi-Fi and 2 any other connected network; no connection answers
                // 99999.
                if (NetUtil.isNetworkAvailable(mActivity)) {
                    if (NetUtil.isWifi(mActivity)) {
                        jsonObject.put("netType", "1");
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    } else {
                        jsonObject.put("netType", "2");
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    }
                } else {
                    sendResult(jsMessage, 99999, "当前无网络");
                }
            } catch (Exception e) {
                ScLogUtil.e(e);
                sendResult(jsMessage, 99999, "获取缓存大小失败");
            }
        }
    }

    /**
     * 判断是否有权限
     *
     * @param jsMessage 传来的数据
     */
    public void havePermission(JsMessage jsMessage) {
        if (jsMessage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                mActivity = (ScBaseWebActivity) getContext();
                // permission is either a comma-separated list or a single number from 1 to 5 that
                // getPerStr maps to a permission group.
                String per = jsMessage.parameters.optString("permission");
                // A value with no comma takes the number path; for example, 3 becomes
                // android.permission-group.LOCATION, and an unknown number makes getPerStr return
                // null.
                if (per.contains(",")) {
                    String[] split = per.split(",");
                    if (XXPermissions.isGranted(mActivity, PermissionConstants.getPermissions(split))) {
                        try {
                            // Both outcomes are success replies, carrying permission ok or no.
                            jsonObject.put("permission", "ok");
                        } catch (JSONException e) {
                            ScLogUtil.e(e);
                        }
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    } else {
                        try {
                            jsonObject.put("permission", "no");
                        } catch (JSONException e) {
                            ScLogUtil.e(e);
                        }
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    }
                } else {
                    int i = jsMessage.parameters.optInt("permission");
                    per = getPerStr(i);
                    if (XXPermissions.isGranted(mActivity, PermissionConstants.getPermissions(per))) {
                        try {
                            jsonObject.put("permission", "ok");
                        } catch (JSONException e) {
                            ScLogUtil.e(e);
                        }
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    } else {
                        try {
                            jsonObject.put("permission", "no");
                        } catch (JSONException e) {
                            ScLogUtil.e(e);
                        }
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    }
                }
            } catch (Exception e) {
                ScLogUtil.e(e);
                // Any exception, such as one from the permission lookup, answers 99999.
                sendResult(jsMessage, 99999, "获取权限失败");
            }
        }
    }

    /**
     * 获取权限
     *
     * @param jsMessage 传来的数据
     */
    public void getPermission(JsMessage jsMessage) {
        if (jsMessage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                mActivity = (ScBaseWebActivity) getContext();
                String per = jsMessage.parameters.optString("permission");
                // For a comma list, if every listed permission is already granted, the side
                // effects run and ok is sent; otherwise XXPermissions asks the user.
                if (per.contains(",")) {
                    String[] split = per.split(",");
                    if (XXPermissions.isGranted(mActivity, PermissionConstants.getPermissions(split))) {
                        try {
                            // These checks look at the raw text, so any entry containing the digit
                            // 2 calls initTBS and any containing 3 restarts the location helper;
                            // for example, 1,3 restarts location only.
                            if (per.contains("2")) {
                                application.initTBS();
                            }
                            if (per.contains("3")) {
                                mActivity.getBdLocationUtil().reStart();
                            }
                            jsonObject.put("permission", "ok");
                        } catch (JSONException e) {
                            ScLogUtil.e(e);
                        }
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    } else {
                        // The request goes through PermissionInterceptor, and the reply comes from
                        // onGranted or onDenied.
                        XXPermissions.with(mActivity)
                                .permission(PermissionConstants.getPermissions(split))
                                .interceptor(new PermissionInterceptor())
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // A partial grant answers 99999, just like a denial; the
                                        // side effects run only when all permissions were granted.
                                        if (all) {
                                            try {
                                                if (per.contains("2")) {
                                                    application.initTBS();
                                                }
                                                if (per.contains("3")) {
                                                    mActivity.getBdLocationUtil().reStart();
                                                }
                                                jsonObject.put("permission", "ok");
                                            } catch (JSONException e) {
                                                ScLogUtil.e(e);
                                            }
                                            sendResult(jsMessage, 10000, jsonObject.toString());
                                        } else {
                                            sendResult(jsMessage, 99999, "获取部分权限失败");
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        sendResult(jsMessage, 99999, "获取部分权限失败");
                                    }
                                });
                    }
                } else {
                    // For a single value, optInt reads the number. Non-numeric text gives 0, which
                    // getPerStr maps to null.
                    int i = jsMessage.parameters.optInt("permission");
                    String perStr = getPerStr(i);
                    if (XXPermissions.isGranted(mActivity, PermissionConstants.getPermissions(perStr))) {
                        try {
                            // With the permission already granted, only the initTBS step is
                            // checked on this path.
                            if (per.contains("2")) {
                                application.initTBS();
                            }
                            jsonObject.put("permission", "ok");
                        } catch (JSONException e) {
                            ScLogUtil.e(e);
                        }
                        sendResult(jsMessage, 10000, jsonObject.toString());
                    } else {
                        XXPermissions.with(mActivity)
                                .permission(PermissionConstants.getPermissions(perStr))
                                .interceptor(new PermissionInterceptor())
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            try {
                                                if (per.contains("2")) {
                                                    application.initTBS();
                                                }
                                                if (per.contains("3")) {
                                                    mActivity.getBdLocationUtil().reStart();
                                                }
                                                jsonObject.put("permission", "ok");
                                            } catch (JSONException e) {
                                                ScLogUtil.e(e);
                                            }
                                            sendResult(jsMessage, 10000, jsonObject.toString());
                                        } else {
                                            sendResult(jsMessage, 99999, "获取部分权限失败");
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        sendResult(jsMessage, 99999, "获取部分权限失败");
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                ScLogUtil.e(e);
                sendResult(jsMessage, 99999, "获取权限失败");
            }
        }
    }

    /**
     * 打开权限设置页
     * @param jsMessage 传来的数据
     */
    public void openPermission(JsMessage jsMessage) {
        // Opens the permission settings screen; the page gets no reply.
        XXPermissions.startPermissionActivity(mContext);
    }

    /**
     * 判断是否授权推送
     *
     * @param jsMessage
     * @return
     */
    public String getUmengToken(JsMessage jsMessage) {
        // Kept for the StateResult handler in onEventMainThread.
        umJsMessage = jsMessage;
        JSONObject jsonObject = new JSONObject();
        try {
            // On the first call, the authorization flag is stored and push is initialized, with no
            // reply sent now. Later calls reply with the current device token.
            if (!"authorization".equals(application.getString("USER_AUTHORIZATION"))) {
                application.setString("USER_AUTHORIZATION", "authorization");
                PushHelper.init(MyApplication.getInstance());
            } else {
                jsonObject.put("rep", "" + PushHelper.getDeviceToken());
                sendResult(jsMessage, new JsResult(10000, jsonObject.toString(), 0));
            }
        } catch (JSONException e) {
            ScLogUtil.e(e);
        }

        return PushHelper.getDeviceToken();
    }

    /**
     * 关闭webview
     *
     * @param jsMessage
     */
    public void closeWebView(JsMessage jsMessage) {
        // The web view is emptied and destroyed before the activity finishes; no result is sent.
        mActivity.mHydraWebView.removeAllViews();
        mActivity.mHydraWebView.destroy();
        mActivity.finish();
    }

    /**
     * 判断通知是否开启
     *
     * @param jsMessage
     * @return
     */
    public boolean isOpenNotice(JsMessage jsMessage) {
        // Sends rep as the text true or false and also returns the value; the check used depends
        // on the Android version.
        JSONObject jsonObject = new JSONObject();
        //Android 4.4 以下,只要返回true，默认为用户已经开启了通知
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                jsonObject.put("rep", "" + true);
            } catch (JSONException e) {
                ScLogUtil.e(e);
            }
            sendResult(jsMessage, new JsResult(10000, jsonObject.toString(), 0));
            return true;
        } /**
         * Android 4.4 - 7.1，可以使用反射调用Method方法“checkOpNoThrow”直接判断用户是否开启
         */
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                // Each of the two lower tiers evaluates its check twice: once for the reply and
                // once for the return value.
                jsonObject.put("rep", "" + isEnableV19(mContext));
            } catch (JSONException e) {
                ScLogUtil.e(e);
            }
            sendResult(jsMessage, new JsResult(10000, jsonObject.toString(), 0));
            return isEnableV19(mContext);
        } /**
         * android 8.0以上
         */
        else {
            try {
                jsonObject.put("rep", "" + isEnableV26(mContext));
            } catch (JSONException e) {
                ScLogUtil.e(e);
            }
            sendResult(jsMessage, new JsResult(10000, jsonObject.toString(), 0));
            return isEnableV26(mContext);
        }


    }

    /**
     * Checks the notification app-op through reflection; used from Android 4.4 up to 7.1.
     */
    private static boolean isEnableV19(Context context) {

        // Reflection targets are the checkOpNoThrow(int, int, String) method and the
        // OP_POST_NOTIFICATION constant of AppOpsManager.
        final String CHECK_OP_NO_THROW = "checkOpNoThrow";

        final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        ApplicationInfo appInfo = context.getApplicationInfo();

        String pkg = context.getApplicationContext().getPackageName();

        int uid = appInfo.uid;

        Class appOpsClass = null;

        try {

            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);

            // Reports enabled only when the op mode equals MODE_ALLOWED; any other mode gives
            // false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            ScLogUtil.e(e);
        } catch (NoSuchMethodException e) {
            ScLogUtil.e(e);
        } catch (NoSuchFieldException e) {
            ScLogUtil.e(e);
        } catch (InvocationTargetException e) {
            ScLogUtil.e(e);
        } catch (IllegalAccessException e) {
            ScLogUtil.e(e);
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
        // Any reflection failure lands here and reports notifications as disabled.
        return false;
    }

    /**
     * Android 8.0 以上判断通知权限方法
     */
    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is reached by reflection, and the object it returns is then asked
            // areNotificationsEnabledForPackage with this package name and uid.
            Method getService = notificationManager.getClass().getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object iNotificationManager = getService.invoke(notificationManager);
            Method areNotificationsEnabled = iNotificationManager.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            areNotificationsEnabled.setAccessible(true);
            return (boolean) areNotificationsEnabled.invoke(iNotificationManager, pkg, uid);
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
        // Reached only when reflection fails; the support library check gives the answer instead.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(JsMessage jsMessage) {
        // optString turns a missing key into an empty string, so an absent token or userInfo is
        // stored as empty; no reply is sent.
        String token = jsMessage.parameters.optString("token");
        Log.e("saveUserInfo: 2", jsMessage.parameters.optString("userId") + "");
        Log.e("saveUserInfo: 3", jsMessage.parameters.optString("userInfo") + "");
        SpUtil.setString(mContext, "userInfo", jsMessage.parameters.optString("userInfo"));
        SpUtil.setString(mContext, "token", token);
    }

    /**
     * 关闭webview 去登录
     */
    public void closeWebViewToLogin(JsMessage jsMessage) {
        // parameters must be non-null here; missing keys become empty strings in the event.
        JSONObject parameters = jsMessage.parameters;
        String rPath = parameters.optString("routePath");
        String rUrl = parameters.optString("url");
        String rTitle = parameters.optString("title");
        OtherEvent otherEvent = new OtherEvent();
        otherEvent.setOptpath(rPath);
        otherEvent.setOpttitle(rTitle);
        otherEvent.setOpturl(rUrl);
        // The event is posted before the page is torn down, carrying routePath, url and title to
        // whichever subscriber handles it.
        EventBus.getDefault().post(otherEvent);
        mActivity.mHydraWebView.removeAllViews();
        mActivity.mHydraWebView.destroy();
        mActivity.finish();
    }

    /**
     * 直接跳转微信小程序
     * @param jsMessage 传来的数据
     */
    public void toWeChatMini(JsMessage jsMessage){
        ScLogUtil.d(TAG, "toWeChatMini : " + jsMessage);
        if (jsMessage != null && jsMessage.parameters != null) {
            try{
                //获取小程序固定入口地址
                String url = jsMessage.parameters.optString("path");
                // appId becomes the mini program's userName, and path becomes the page it opens.
                String appId = jsMessage.parameters.optString("appId");
                if(Util.isWeixinAvilible(mContext)){
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    //设置当前入口
                    req.userName = appId; // 填小程序原始id
                    req.path = url;
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    Log.e("toWeChatMiniPay: js", jsMessage.toString() + "");
                    // 微信SDK发送打开 url
                    application.getIWXAPI().sendReq(req);
                }else{
                    ScToastUtil.showToast(mContext,"请先安装微信!");
                }
            } catch (Exception e){
                ScLogUtil.e(e);
                // Only an exception answers the page; a successful launch or a missing WeChat
                // sends no result.
                sendResult(jsMessage, 99999, "获取跳转链接失败");
            }
        }
    }

    /**
     * 调取阿里支付
     * @param jsMessage
     */
    public void aliPay(JsMessage jsMessage) {
        if (jsMessage != null && jsMessage.parameters != null) {
            // Any env other than portal, including a missing one, switches the Alipay SDK to its
            // sandbox before paying.
            if(!jsMessage.parameters.optString("env").equals("portal")){
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);//测试
            }
            String paramsAli = jsMessage.parameters.optString("orderInfo");
            // The order string is passed unchanged to the unified pay plugin on channel 04; no
            // result is sent here.
            payAliMini(paramsAli);
        }
    }

    public void  weChatPay(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "weChatPay : " + jsMessage);
        if(jsMessage != null){
            if(!Util.isWeixinAvilible(mContext)){
                ScToastUtil.showToast(mContext,"请先安装微信!");
                return;
            }
            // orderInfo goes unchanged to payWx, which sends it through the unified pay plugin on
            // channel 01.
            String orderInfo = jsMessage.parameters.optString("orderInfo");
            payWx(orderInfo);
        }
    }

    public void wxOpenCustomerServiceChat(JsMessage jsMessage) {
        // A new API object is created for each call from the app id literal, separate from the
        // application's shared one.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, "WX_APP_ID_PLACEHOLDER");
        OpenCustomerServiceChatVo bridgeVo = getBridgeVo(jsMessage, OpenCustomerServiceChatVo.class);
        // A null parameter object, or an empty corpId or url, answers 99999 before WeChat is
        // contacted.
        if(bridgeVo == null || VerifyUtil.isEmpty(bridgeVo.getCorpId()) || VerifyUtil.isEmpty(bridgeVo.getUrl())){
            sendResult(jsMessage, 99999, "拉起客服会话,入参有误");
            Log.e(TAG, "wxOpenCustomerServiceChat : 入参有误 , " + bridgeVo);
            return;
        }
            // 判断当前微信版本是否支持拉起客服会话
            if(iwxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT){
                // Reached only when the installed WeChat reports support at or above
                // SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT. The success reply means the request was
                // sent, not that the chat opened.
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                //企业ID
                req.corpId = bridgeVo.getCorpId();
                //客服帐号地址
                req.url = bridgeVo.getUrl();
                //发请求唤起客服窗口
                iwxapi.sendReq(req);
                ScLogUtil.d(TAG, "wxOpenCustomerServiceChat : 拉起客服");
                sendResult(jsMessage, 10000, "拉起客服");
            }else {
                sendResult(jsMessage, 99999, "当前微信版本不支持,拉起客服会话");
                Log.e(TAG, "wxOpenCustomerServiceChat : 当前微信版本不支持 拉起客服回话");
            }
    }

    /**
     * 调用微信支付
     * @param mWxData
     */
    private void payWx(String mWxData){
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = "01";
        payRequest.payData = mWxData;
        Log.e(TAG, "payWx: " + mWxData);
        UnifyPayPlugin.getInstance(mActivity).sendPayRequest(payRequest);
    }

    /**
     * 调用支付宝小程序
     * @param mWxData
     */
    private void payAliMini(String mWxData){
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = "04"; //支付宝小程序
        payRequest.payData = mWxData;
        Log.e(TAG, "payAli: " + mWxData);
        UnifyPayPlugin.getInstance(mActivity).sendPayRequest(payRequest);
    }

    private MediaRecorderUtil mediaRecorderUtil;

    /**
     * 调起地图
     *
     * @param jsMessage 传来的对象,然后里面的参数
     */
    public void openMap(JsMessage jsMessage) {
        ScLogUtil.d(TAG, "openMap : " + jsMessage);
        try{
            // Accepts lat and lng as aliases. When latitude or longitude is absent, the alias is
            // copied in, so {lat:31.8, lng:117.2} gains latitude 31.8 and longitude 117.2. When
            // neither is present, putting null leaves the key absent.
            if(!jsMessage.parameters.has("latitude")){
                jsMessage.parameters.put("latitude", jsMessage.parameters.opt("lat"));
            }
            if(!jsMessage.parameters.has("longitude")){
                jsMessage.parameters.put("longitude", jsMessage.parameters.opt("lng"));
            }
        } catch (JSONException e) {
            ScLogUtil.e(e);
        }
        // MapUtils answers through the callback, which forwards the code and text straight to
        // sendResult.
        MapUtils.navigation(mActivity, jsMessage, (message, code, msg) -> sendResult(message, code, msg));
    }

    public <T> T getBridgeVo(JsMessage jsMessage, Class<T> cls) {
        // Maps the whole parameter object through its JSON text; parameters must be non-null
        // because toString is called on it.
        T bridgeVo = JsonUtil.jsonToEntity(jsMessage.parameters.toString(), cls);
        ScLogUtil.d(TAG, "jsMessage : " + jsMessage + " , bridgeVo : " + bridgeVo);
        return bridgeVo;
    }

    /**
     * 权限编号转换为权限组
     */
    private String getPerStr(int type) {
        // Maps bridge numbers to platform permission group names: 1 camera, 2 storage, 3 location,
        // 4 phone, 5 microphone; any other number gives null.
        switch (type) {
            case 1:
                return "android.permission-group.CAMERA";
            case 2:
                return "android.permission-group.STORAGE";
            case 3:
                return "android.permission-group.LOCATION";
            case 4:
                return "android.permission-group.PHONE";
            case 5:
                return "android.permission-group.MICROPHONE";
            default:
                return null;
        }
    }

    /**
     * photo, title, content, url and flag hold the last shareUrl request until mHandler message 1
     * builds the share.
     */
    private String photo;

    private String title;

    private String content;

    private String url;

    private String flag;

    /**
     * Bitmap delivered by the image loader; it is recycled as soon as the thumbnail is made.
     */
    private Bitmap bmp;

    /**
     * Created without an explicit looper, so it uses the looper of the thread that constructs the
     * plugin. Download sizes, share bitmaps and camera strings are all handled on that thread.
     */
    private Handler mHandler = new Handler() {
        //获取当前消息的message
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 12 means the file size lookup finished. size and url come in the bundle;
            // file name, id and type come from downJs.
            if (msg.what == 12) {

                Bundle data = msg.getData();
                long size = data.getLong("size");
                String url = data.getString("url");
                //获取下载文件的名字
                String fileName = downJs.parameters.optString("fjmc");
                //获取需要下载的文件的id
                String id = downJs.parameters.optString("id");
                String type = downJs.parameters.optString("type");
                // Rejects a name or id that has a directory part before either is used to locate
                // or download a file; empty values pass.
                if (!isPlainFileName(fileName) || !isPlainFileName(id)) {
                    sendResult(downJs, 99999, "文件名称有误");
                    return;
                }


                // A size of 0 or less means the lookup failed. With a local copy present, a
                // non-blank type other than 1 does nothing.
                if (size > 0) {
                    //文件大小正常
                    //获取具体的下载地址
                    //必须得是sd卡的根目录的文件夹的名字
                    String path = ScFileUtil.getDownloadedPath(fileName, id);
                    /**
                     * 进入文件下载的流程，需要判断该文件是否应该开启下载流程
                     * 如果自己本地没有该文件，直接下载
                     */
                    if (path == null) {
                        // With no local copy, DownloadService receives the name, the url, the id
                        // as path, the type and the image flag.
                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("url", url);
                        intent.putExtra("path", id);
                        intent.putExtra("type", type);
                        intent.putExtra("isDownImg", isDownImg);
                        mContext.startService(intent);
                    }
                    /**
                     * 标记1 为下载
                     * */
                    else if ("1".equals(type)) {
                        //您已下载到...
                        Toast.makeText(mContext, "已下载至：" + path, Toast.LENGTH_SHORT).show();
                    }
                    /**
                     * 无标记 为打开
                     * */
                    else if (StringUtils.isBlank(type)) {
                        //您已下载到...
                        Toast.makeText(mContext, "已下载至：" + path, Toast.LENGTH_SHORT).show();

                        // A local file of the same size is opened; otherwise it is deleted and
                        // downloaded again. For example, a 1000-byte server size against a
                        // 400-byte local file restarts the download.
                        if (size == ScFileUtil.getFileSize(path)) {
                            // fileIsOk decides between the application's file reader and
                            // ScFileUtil.openFile.
                            if (ScFileUtil.fileIsOk(path)) {
                                application.openFileReader(mContext, path);
                            } else {
                                ScFileUtil.openFile(mContext, path);
                            }
                        } else {
                            //判断当前文件是否存在如果存的话就删除文件
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            // This restart passes no type and no image flag to DownloadService.
                            Intent intent = new Intent(mContext, DownloadService.class);
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("url", url);
                            intent.putExtra("path", id);
                            mContext.startService(intent);
                        }
                    }
                } else {
                    sendResult(downJs, 99999, "文件大小获取失败");
                }
            } else if (msg.what == 1) {
                // Message 1 means the share thumbnail is ready; the fields saved by shareUrl fill
                // in the web page message.
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msgs = new WXMediaMessage(webpage);
                msgs.title = title;
                msgs.description = content;
                bmp = (Bitmap) msg.obj;
                // The thumbnail is scaled to exactly 150 by 150 pixels, regardless of the source
                // aspect ratio, and the full bitmap is recycled right after.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msgs.thumbData = Util.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msgs;
                // Type 1 shares to a chat session; anything else, including an empty type, goes to
                // the timeline.
                if ("1".equals(flag)) {
                    req.scene = mTargetScene;
                }else {
                    req.scene = mTargetScene2;
                }
                /**
                 * 发请求
                 */
                application.getIWXAPI().sendReq(req);
            } else if(msg.what == SDK_PAY_FLAG){
                Log.e(TAG, "handleMessage: " + msg.obj );
            } else if(msg.what == 111){
                // Message 111 carries a ready JSON string for the page's camera callback function.
                mActivity.loadJSUrl("javascript:webviewCameraCallHandler_app('" + msg.obj + "')");
            }
        }
    };

    /**
     * 判断名称是否为单一的文件名（不含目录层级）
     */
    private static boolean isPlainFileName(String name) {
        // Null or empty counts as plain, so missing parameters pass the check.
        if (name == null || name.isEmpty()) {
            return true;
        }
        // A name is plain when it is neither . nor .. and File.getName returns it unchanged. For
        // example, report.pdf passes, while docs/report.pdf gives report.pdf and fails.
        return !".".equals(name) && !"..".equals(name) && new File(name).getName().equals(name);
    }

    public void AndroidCallUnity(String unityObject, String unityMethod, String unityArgs) {

    }
}
