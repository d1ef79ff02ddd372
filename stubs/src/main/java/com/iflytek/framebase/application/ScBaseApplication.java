/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * the Application base that keeps the application context for static access. */
package com.iflytek.framebase.application;

import android.app.Application;
import android.content.Context;

public class ScBaseApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    /** The application context; null until onCreate has run. */
    public static Context getAppContext() {
        return appContext;
    }
}
