/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * the Activity base that shows getInflater()'s view, then runs initView() and initData(), and is
 * registered with EventBus while it lives. */
package com.iflytek.framebase.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

public abstract class ScBaseActivity extends Activity {

    protected abstract View getInflater();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getInflater());
        // EventBus needs a @Subscribe method in the subclass (WelcomeActivity overrides onEvent).
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Events posted on EventBus; subclasses override it with @Subscribe. */
    public void onEvent(Object o) {
    }

    /**
     * @param fullScreen     hides the status bar (true) or shows it again (false)
     * @param hideNavigation also hides the navigation bar
     */
    public void setFullScreen(Activity activity, boolean fullScreen, boolean hideNavigation) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hideNavigation) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
