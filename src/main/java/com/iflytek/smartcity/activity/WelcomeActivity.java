/*
 * Runs the app's splash screen. It first fetches the privacy policy list from the backend and,
 * depending on whether consent was stored earlier, either shows the agreement screen or goes on
 * directly. Once consent is settled, initWelcome sets up image loading and the map SDK, checks
 * storage permission, and asks the backend for a file base URL and then the advertisement list.
 * Every network callback reports back by sending a message to mHandler. The handler shows either a
 * plain splash or a pager of banner images with a countdown, then opens the web home and finishes.
 * The last banner is kept as JSON in the application so the next launch can tell whether its files
 * can be reused.
 */
package com.iflytek.smartcity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.framebase.baseui.ScBaseActivity;
import com.iflytek.framebase.utils.ScAppUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScStatusBarUtil;
import com.iflytek.framebase.utils.SpUtil;
import com.iflytek.mobilex.utils.StringUtils;
import com.iflytek.smartcity.R;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.customView.PrivacyAgreementDialog;
import com.iflytek.smartcity.databinding.ActivityWelcomeBinding;
import com.iflytek.smartcity.hydra.control.HydraConfig;
import com.iflytek.smartcity.hydra.control.HydraManager;
import com.iflytek.smartcity.model.PrivacyBean;
import com.iflytek.smartcity.model.WelcomeBanner;
import com.iflytek.smartcity.service.DownloadService;
import com.iflytek.smartcity.utils.NetUtils;
import com.iflytek.smartcity.utils.permission.PermissionConstants;
import com.iflytek.smartcity.utils.permission.XXPermissions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class WelcomeActivity extends ScBaseActivity {


    /**
     * Used as a string store: read for the consent flag under the key USER_AUTHORIZATION, and read
     * and written for the last banner JSON under welcomeBanner.
     */
    private MyApplication application;
    /**
     * Request code for the agreement screen. onActivityResult acts only on an OK result carrying
     * this code, while a cancelled result with any code closes the splash.
     */
    private static final int USER_AUTHORIZATION = 10101;
    /**
     * Banner stored on the previous launch. It is read in initWelcome before getBanners runs, so
     * getBanner's reply handler can compare the new banner against it.
     */
    private WelcomeBanner oldBanner;
    /**
     * Image paths for the pager, filled in message 1 just before the adapter is attached, so
     * getCount never sees a half-filled list.
     */
    private ArrayList<String> mSelectedImageList = new ArrayList<>();
    private ActivityWelcomeBinding binding;

    /**
     * Seconds left on the countdown label. It is set from the banner wait time in message 1 and
     * lowered by timeRun.
     */
    private int time = 0;
    private Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            // Decrementing before the check gives this trace for a wait of 3: the label shows 3,
            // the run posted at once drops it to 2, one second later 1, then time reaches 0 and
            // posting stops with 1 still shown until the delayed message 0 leaves.
            time--;
            if (time > 0) {
                mHandler.postDelayed(timeRun, 1000);
                binding.daoshu.setText(getString(R.string.ds_text, time));
            }
        }
    };

    @Override
    protected View getInflater() {
        // binding is created here, and mHandler, timeRun and the adapter's host views all go
        // through it, so no message may be handled before this inflate.
        binding = ActivityWelcomeBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void initView() {
        ScStatusBarUtil.statusBarLightMode(this,true,true);
    }

    /**
     * Message codes: 0 (the default case) and 2 open home, 1 shows the banner pager with a
     * countdown, and 3 shows the plain splash for 1.5 seconds. The handler is built with the
     * activity on the main looper, so network callbacks change views only by posting here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the splash is left (Back, or home already opened) nothing more happens here.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // The welcome view is hidden and the pager container shown. The paths are copied
                // into the list before setAdapter so the first layout already sees every page.
                case 1:
                    WelcomeBanner banner = (WelcomeBanner) msg.obj;
                    binding.welcome.setVisibility(View.GONE);
                    binding.rel.setVisibility(View.VISIBLE);
                    mSelectedImageList.addAll(banner.getPicPath());
                    binding.viewPager.setAdapter(pagerAdapter);
                    binding.daoshu.setText(getString(R.string.ds_text, banner.getWaitTime()));
                    time = banner.getWaitTime();
                    mHandler.post(timeRun);
                    binding.daoshu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the pending automatic exit before sending 2 makes the tap
                            // the only trigger for leaving.
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessage(2);
                        }
                    });
                    // The exit is scheduled for the same number of seconds as the countdown; with
                    // getBanner's fixed wait of 3 that is 3000 ms.
                    mHandler.sendEmptyMessageDelayed(0, banner.getWaitTime() * 1000);
                    break;
                case 2:
                    go2Home();
                    break;
                case 3:
                    // Plain splash, used when permission is missing or new images are being
                    // downloaded. Tapping the welcome view skips the wait in the same way as the
                    // countdown label.
                    binding.welcome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessage(2);
                        }
                    });
                    mHandler.sendEmptyMessageDelayed(0, 1500);
                    break;

                // Message 0 lands here, including the empty Message sent when the config reply
                // cannot be parsed, since its what is 0.
                default:
                    go2Home();
                    break;
            }
        }

    };
    private String version = null;
    /**
     * One page per stored path. Each page is a new ImageView that is also returned as the page
     * key, which is why isViewFromObject compares by identity and destroyItem removes the object
     * itself.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSelectedImageList.size();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageview = new ImageView(WelcomeActivity.this);
            String url = "file://" + mSelectedImageList.get(position);
            ImageLoader.getInstance().displayImage(url, imageview);
            // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageview);
            return imageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };


    @Override
    protected void initData() {
        // A blank stored token is rewritten as an empty string, so getAgreement's checks read a
        // definite value.
        if (StringUtils.isBlank(SpUtil.getString(this,"token"))){
            SpUtil.setString(this,"token","");
        }
        application = (MyApplication) getApplicationContext();
        // Setting full screen here means both the plain splash and the banner pager appear without
        // system bars.
        setFullScreen(this, true, false);
        // Push, WeChat registration and SDK setup run only after the privacy agreement has been
        // accepted. Until then the agreement screen is shown with the backend's policy list, and
        // its result decides what happens next; later launches re-ask as getAgreement decides.
        if (!"authorization".equals(application.getString("USER_AUTHORIZATION"))) {
            getAgreement(true);
        } else {
            ScAppUtil.syncIsDebug(this);
            application.regToWx();
            getAgreement(false);
        }
    }

    /**
     * Called only after consent is settled, either from getAgreement's callback or after an OK
     * agreement result, so the image loader, the banner requests and the map SDK all start after
     * consent.
     */
    private void initWelcome() {
//初始化图片加载控件
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(false).build();

        // Three worker threads at two below normal priority, with LIFO order so the newest display
        // request is served first. A weak-reference memory cache is used.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(defaultOptions).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
        // The previous banner is read before getBanners starts the requests whose reply compares
        // against it.
        oldBanner = new Gson().fromJson(application.getString("welcomeBanner"), WelcomeBanner.class);
        getBanners();
        // The map and location SDKs are told about consent before initialize. runOnUiThread puts
        // this setup on the main thread whatever thread called initWelcome.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKInitializer.setAgreePrivacy(application, true);
                LocationClient.setAgreePrivacy(true);
                SDKInitializer.initialize(application);
                SDKInitializer.setCoordType(CoordType.GCJ02);
            }
        });
    }

    private void downloadHtml() {
        SharedPreferences sp = getSharedPreferences("guide", MODE_PRIVATE);
        if (55 != sp.getInt("htmlVer", 0)) {
            application.initHTML(mHandler);
        } else {
            return;
        }
        sp.edit().putInt("htmlVer", 55).commit();

    }

    /**
     * 进入home
     */
    private void go2Home() {
        // The web home is configured and opened, then the splash finishes so Back from home does
        // not return here. Once finishing, mHandler ignores any message still pending.
        HydraConfig config = new HydraConfig.Builder()
                .setWebParam("https://shop.example/app-h5/", "1", "0", "")
                .create();
        HydraManager.getInstance().init(config).loadWebView(this);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the agreement screen starts the splash sequence. A cancelled result
        // closes the splash, so leaving the agreement without accepting exits the app.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case USER_AUTHORIZATION:
                    initWelcome();
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    @Subscribe
    public void onEvent(Object o) {

    }

    private void getBanners() {
        // Without the storage permission group, no banner request is made and the plain splash
        // leads home. Otherwise the config request starts the banner chain.
        if (!XXPermissions.isGranted(this, PermissionConstants.getPermissions("android.permission-group.STORAGE"))) {
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        } else {
            getUrlConfig();
        }
    }


    /**
     * 获取版本
     */
    private void getVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //okhttp获取版本号
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url("https://shop.example/app-h5//version.json").build();
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                        String body = response.body().string();
                        System.out.println(body);
                        JSONObject jsonObject = new JSONObject(body);
                        version = jsonObject.opt("v").toString();

                        Log.e("onResponse: ht", version);
                    }
                } catch (Exception e) {
                    ScLogUtil.e(e);
                }
            }
        }).start();
    }

    /**
     * 获取下载图片的URL
     */
    private void getUrlConfig() {
        // The reply is expected as an object with data.fileUrl, which getBanner uses to complete
        // relative image paths. A missing data or fileUrl makes opt return null and toString
        // throw, which the catch below handles.
        NetUtils.nonSyncPost("https://shop.example/app-h5/visitor/api/config/getConfig", null, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ScLogUtil.d("xll", e.toString());
                // Without the config there are no banners: home, as for a malformed config.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject fileUrlJson = new JSONObject(jsonObject.opt("data").toString());
                    String fileUrl = fileUrlJson.opt("fileUrl").toString();
                    getBanner(fileUrl);
                } catch (Exception e) {
                    ScLogUtil.e(e);
                    // A new Message has what 0, so this goes home through the handler's default
                    // case.
                    Message message = new Message();
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 获取隐私协议列表
     */
    private void getAgreement(boolean isfirst) {
        //请求头
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        // A stored token counts only if it is non-blank and not the literal text "null". Otherwise
        // the header is sent as "Bearer " with nothing after it.
        if (StringUtils.isNotBlank(SpUtil.getString(this, "token")) & !SpUtil.getString(this, "token").equals("null")) {
            headers.put("Authorization", "Bearer "+SpUtil.getString(this, "token"));
        }else {
            headers.put("Authorization", "Bearer ");
        }
        // A failed request still opens the agreement screen on first launch, without a policy
        // list. On a later launch the agreement is skipped, push starts and initWelcome runs.
        NetUtils.nonSyncPost("https://shop.example/app-h5/app/api/conformance/policyList", null, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ScLogUtil.d("xll", e.toString());
                if (isfirst) {
                    Intent intent = new Intent(WelcomeActivity.this, PrivacyAgreementDialog.class);
                    startActivityForResult(intent, USER_AUTHORIZATION);
                } else {
                    PushAgent.getInstance(application).onAppStart();
                    initWelcome();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                // A blank reply body matches no branch, so neither the agreement screen nor
                // initWelcome starts and the welcome view stays as shown.
                if (StringUtils.isNotBlank(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        JSONArray jsonArray = json.getJSONArray("data");
                        List<PrivacyBean> privacyBeans = new ArrayList<>();
                        // Every item must carry id, isFunModify, name and url. A missing key
                        // throws JSONException, the whole list is dropped, and the catch branch
                        // below applies.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJSONObject = jsonArray.getJSONObject(i);
                            //数组的对象
                            int id = itemJSONObject.getInt("id");
                            int isFunModify = itemJSONObject.getInt("isFunModify");
                            String name = itemJSONObject.getString("name");
                            String url = itemJSONObject.getString("url");
                            privacyBeans.add(new PrivacyBean(isFunModify,id,name,url));
                        }

                        if (isfirst) {
                            Intent it = new Intent(WelcomeActivity.this, PrivacyAgreementDialog.class);
                            // First launch passes isfirst and the parsed list, which may be empty
                            // if data was an empty array.
                            it.putExtra("isfirst", isfirst);
                            it.putExtra("privacyList", (Serializable) privacyBeans);
                            startActivityForResult(it, USER_AUTHORIZATION);
                        } else {
                            // A later launch re-asks only when at least one policy came back and a
                            // usable token is stored. For example, an empty data array, or a token
                            // equal to "null", goes straight to push and initWelcome.
                            boolean isAgree = privacyBeans.size() > 0;
                            if (StringUtils.isNotBlank(SpUtil.getString(application, "token")) & isAgree & !SpUtil.getString(application, "token").equals("null")) {
                                Intent it = new Intent(WelcomeActivity.this, PrivacyAgreementDialog.class);
                                it.putExtra("privacyList", (Serializable) privacyBeans);
                                startActivityForResult(it, USER_AUTHORIZATION);
                            } else {
                                PushAgent.getInstance(application).onAppStart();
                                initWelcome();
                            }
                        }
                    } catch (JSONException err) {
                        ScLogUtil.e(err);
                        if (isfirst) {
                            Intent intent = new Intent(WelcomeActivity.this, PrivacyAgreementDialog.class);
                            startActivityForResult(intent, USER_AUTHORIZATION);
                        } else {
                            PushAgent.getInstance(application).onAppStart();
                            initWelcome();
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds a WelcomeBanner from the advertisement list. It either shows images already on disk
     * (message 1) or has new ones downloaded while the plain splash shows (message 3).
     */
    private void getBanner(String fileUrl) {
        NetUtils.nonSyncPost("https://shop.example/app-h5/visitor/api/home/getAdvertisementPage", null, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ScLogUtil.d("xll", e.toString());
                // Without banners the splash goes home, as for a failed config.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {
                    if (StringUtils.isNotBlank(s)) {
                        JsonElement parse = new JsonParser().parse(s);
                        if (parse != null) {
                            JsonObject asJsonObject = parse.getAsJsonObject();
                            if (asJsonObject != null) {
                                JsonArray asJsonArray = asJsonObject.getAsJsonArray("data");
                                List<WelcomeBanner.Pic> picList = new ArrayList<>();
                                for (JsonElement pic : asJsonArray) {
                                    picList.add(new Gson().fromJson(pic, WelcomeBanner.Pic.class));
                                }

                                for (int i = 0; i < picList.size(); i++) {
                                    // A photo URL without "http" is treated as relative: with
                                    // fileUrl "files" and photoUrl "a.png" the result is
                                    // "files/a.png". URLs containing "http" are kept as they are.
                                    if (!picList.get(i).getPhotoUrl().contains("http")) {
                                        picList.get(i).setPhotoUrl(fileUrl + "/" + picList.get(i).getPhotoUrl());
                                    }
                                }

                                WelcomeBanner welcomeBanner = new WelcomeBanner();
                                // The wait is fixed at 3 seconds here and drives both the
                                // countdown and the delayed exit in message 1.
                                welcomeBanner.setWaitTime(3);
                                welcomeBanner.setPicList(picList);

                                // Cached images are reused only when the new banner equals the
                                // stored one and isDown is true. Otherwise deleteFiles is called
                                // and the banner JSON goes to DownloadService with type noToast,
                                // while this launch shows the plain splash.
                                if (welcomeBanner.equals(oldBanner) && welcomeBanner.isDown()) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = welcomeBanner;
                                    mHandler.sendMessage(message);
                                } else {
                                    welcomeBanner.deleteFiles();
                                    if (welcomeBanner.getPicList() != null) {
                                        // 还要启动一个下载service
                                        Intent intent = new Intent(WelcomeActivity.this, DownloadService.class);
                                        intent.putExtra("welcomeBanner", new Gson().toJson(welcomeBanner));
                                        intent.putExtra("type", "noToast");
                                        startService(intent);
                                    }
                                    Message message = new Message();
                                    message.what = 3;
                                    mHandler.sendMessage(message);

                                }
                                // The new banner is stored in both branches and becomes oldBanner
                                // for the next launch's comparison.
                                application.setString("welcomeBanner", new Gson().toJson(welcomeBanner));
                            }
                        }
                    } else {
                        // An empty advertisement reply leaves no banner to show, so the splash
                        // goes home.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (RuntimeException e) {
                    // A reply without a list of banners (an error reply, no data array) goes home.
                    ScLogUtil.e(e);
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }
}
