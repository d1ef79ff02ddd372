/*
 * Hosts a Hydra web container in an activity. hydraLoadUrl creates the Hydra for a URL, adds the
 * helper's plugins, configures its WebView and adds that view to a parent, after which loadJSUrl
 * and onResume drive the page through that WebView. When the application's USER_AUTHORIZATION
 * value equals "authorization", onCreate enables the Baidu map and location SDKs and starts a
 * location helper whose listener caches each fix for getLocation. Under the same check, onResume
 * restarts the helper and onStop stops it. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, and a camera result with RESULT_OK is posted as a TestEvent.
 */
package com.iflytek.smartcity.hydra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScStatusBarUtil;
import com.iflytek.hydra.framework.Hydra;
import com.iflytek.hydra.framework.HydraContainer;
import com.iflytek.hydra.framework.HydraPlugin;
import com.iflytek.mobilex.hybrid.base.BaseWebActivity;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.event.TestEvent;
import com.iflytek.smartcity.hydra.control.HydraPluginHelper;
import com.iflytek.smartcity.hydra.control.MyWebChromeClient;
import com.iflytek.smartcity.utils.BDLocationUtil;
import com.iflytek.smartcity.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 基础Hydra容器
 */
public class ScBaseWebActivity extends BaseWebActivity implements HydraContainer {
    public static final String TAG = ScBaseWebActivity.class.getSimpleName();

    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Replaced on each hydraLoadUrl call. registerPlugin and addPlugin do nothing while it is
     * still null.
     */
    public Hydra mHydra;
    public MyWebChromeClient mHydraWebChromeClient;
    public WebView mHydraWebView;
    public HydraPluginHelper mHydraPluginHelper;
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Holds the latest fix written by the location listener; it stays null until the first
     * callback, or for good when authorization is not granted.
     */
    private BDLocation mBDLocation;
    private MyApplication application;
    /**
     * 百度定位
     */
    public LocationClient mLocationClient = null;

    public BDLocationUtil bdLocationUtil;

    public BDLocationUtil getBdLocationUtil() {
        return bdLocationUtil;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast relies on the application class being MyApplication, whose getString supplies
        // the authorization flag checked here and in onResume and onStop.
        application = (MyApplication) getApplicationContext();
        mHydraPluginHelper = new HydraPluginHelper();
        // Registration pairs with the unregister in onDestroy and lets onEventMainThread receive
        // posted events.
        EventBus.getDefault().register(this);

        if ("authorization".equals(application.getString("USER_AUTHORIZATION"))) {
            // 用户已同意隐私政策，启用百度地图与定位SDK
            SDKInitializer.setAgreePrivacy(application, true);
            // Both agree-privacy calls come before the LocationClient is built. A failure while
            // building it is only logged and leaves mLocationClient null.
            LocationClient.setAgreePrivacy(true);
            try {
                mLocationClient = new LocationClient(getApplicationContext());
            } catch (Exception e) {
                ScLogUtil.e(e);
            }
            // The listener only overwrites mBDLocation, so getLocation returns the most recent fix
            // with no history.
            bdLocationUtil = new BDLocationUtil(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    mBDLocation = bdLocation;
                }
            }, this);
            bdLocationUtil.start();
        }
    }

    /**
     * 初始化漫游
     *
     * @param parent     布局容器
     * @param container  回调 对象是this
     * @param urlStrings 路由地址
     */
    public void hydraLoadUrl(ViewGroup parent, HydraContainer container, String urlStrings) {
        //每个url对应一个hydra对象
        mHydra = new Hydra(container, urlStrings);
        mHydraPluginHelper.addAllPlugin(mHydra);
        mHydraWebView = (WebView) mHydra.getView();
        // Appends a fixed token directly to the default user agent, with no separating space, so
        // pages and servers can match on it.
        String userAgentString = mHydraWebView.getSettings().getUserAgentString() + "iflytek_mmp.linkmessenger";
        mHydraWebView.getSettings().setUserAgentString(userAgentString);
        //开启javescript脚本支持
        mHydraWebView.getSettings().setJavaScriptEnabled(true);
        mHydraWebView.getSettings().setSupportZoom(true);
        mHydraWebView.getSettings().setBuiltInZoomControls(false);
        //支持内容重新布局
        mHydraWebView.getSettings().setUseWideViewPort(true);
        //支持获取地理位置
        mHydraWebView.getSettings().setGeolocationEnabled(true);
        mHydraWebView.getSettings().setLoadWithOverviewMode(true);
        //使用默认缓存模式
        mHydraWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //js在安卓中默认是不能使用localStorage，sessionStorage的，需要去setting一下
        mHydraWebView.getSettings().setDomStorageEnabled(true);
        // 支持插件
        mHydraWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //拿到app自己的数据库文件存储地址
        String privateDir = getFilesDir().getAbsolutePath() + "/SC_Cache/";
        //设置数据库文件地址
        mHydraWebView.getSettings().setDatabasePath(privateDir);
        // Kept in a field so onDestroy can call recycleRunnable on the same client.
        mHydraWebChromeClient = new MyWebChromeClient(this);
        mHydraWebView.setWebChromeClient(mHydraWebChromeClient);
        // Adds the Hydra view to the caller's parent, filling it in both directions.
        parent.addView(mHydra.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected ViewGroup buildWebContainer() {
        // Returns no container, so the base class builds none; the web view is placed only by
        // hydraLoadUrl.
        return null;
    }

    /**
     * 设置系统状态栏文字颜色
     *
     * @param textColor {@code 1} 深色{@code 0} 浅色
     */
    public void setStatusBarTextColor(int textColor) {
        // Only 1 selects dark text. Any other value, for example 0 or 2, selects light text.
        if (textColor != 1) {
            //浅色系
            ScStatusBarUtil.statusBarLightMode(this, false, true);
        } else {
            //深色系
            ScStatusBarUtil.statusBarLightMode(this, true, true);
        }
    }

    /**
     * 设置状态栏是否显示
     *
     * @param visibility {@code true} 显示{@code false} 隐藏
     */
    private void setStatusBarVisibility(boolean visibility) {
        // With FLAG_FULLSCREEN as the mask, passing 0 clears fullscreen and passing the flag sets
        // it, and other window flags stay unchanged.
        int flag = visibility ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 为Hydra注册一个plugin
     *
     * @param name           the name of the plugin.比如 msbhydra
     * @param interfaceClass the interface class name of the plugin.比如 com.iflytek.msbhydra.framework.plugin.BasePlugin
     */
    public void registerPlugin(String name, String interfaceClass) {
        // Plugins can only be registered after hydraLoadUrl has created mHydra; earlier calls are
        // silently dropped.
        if (mHydra != null) {
            mHydra.registerPlugin(name, interfaceClass);
        }
    }

    /**
     * 手动向Hydra中添加一个plugin
     *
     * @param plugin the plugin needs added into hydra
     */
    public void addPlugin(HydraPlugin plugin) {
        if (mHydra != null) {
            mHydra.addPlugin(plugin);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 加载js
     *
     * @param url js的路径
     */
    public void loadJSUrl(String url) {
        ScLogUtil.d(TAG, "loadJSUrl : " + url);
        // Dereferences mHydraWebView, so hydraLoadUrl must have run first.
        mHydraWebView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Agreement is set again and the helper restarted on every resume; this pairs with the
        // stop in onStop under the same check.
        if ("authorization".equals(application.getString("USER_AUTHORIZATION"))) {
            SDKInitializer.setAgreePrivacy(application, true);
            LocationClient.setAgreePrivacy(true);
            bdLocationUtil.start();
        }
        // Calls the page's global appOnResume function through a javascript: URL, which needs
        // mHydraWebView to exist by the first resume.
        mHydraWebView.loadUrl("javascript:appOnResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ("authorization".equals(application.getString("USER_AUTHORIZATION"))) {
            bdLocationUtil.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no events are delivered while the WebView is being torn down.
        EventBus.getDefault().unregister(this);
        if (mHydraWebChromeClient != null) {
            mHydraWebChromeClient.recycleRunnable();
        }
        if (mHydraWebView != null) {
            // The WebView is hidden and emptied before destroy() releases its resources.
            mHydraWebView.setVisibility(View.GONE);
            mHydraWebView.removeAllViews();
            mHydraWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * EventBus 主线程回调，该方法由eventbus在反射中调用。
     *
     * @param event 用户回调数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
    }

    /**
     * Returns null until the listener has delivered a fix.
     */
    public BDLocation getLocation() {
        return mBDLocation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScLogUtil.d(TAG, "requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Only the camera's request code with RESULT_OK posts TestEvent. Other codes or a
        // cancelled result post nothing.
        if (requestCode == DeviceUtils.REQUEST_CAMERA && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new TestEvent());
        }
    }
}
