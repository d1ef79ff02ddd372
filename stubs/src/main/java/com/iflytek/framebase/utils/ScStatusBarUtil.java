/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * status bar text colour and height. */
package com.iflytek.framebase.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ScStatusBarUtil {

    /**
     * Dark status bar text (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set) when dark is true, light text
     * when false. The last flag is taken for the callers' form and changes nothing else.
     */
    public static void statusBarLightMode(Activity activity, boolean dark, boolean unused) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Height of the status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
