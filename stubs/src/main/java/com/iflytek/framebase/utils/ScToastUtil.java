/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * toasts through android.widget.Toast. */
package com.iflytek.framebase.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.framebase.application.ScBaseApplication;

public class ScToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** @param duration milliseconds (callers pass 2000) or Toast.LENGTH_SHORT / LENGTH_LONG */
    public static void showToast(Context context, String msg, int duration) {
        int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, msg, length).show();
    }

    /** Shows the toast with the application context. */
    public static void showToast(String msg) {
        showToast(ScBaseApplication.getAppContext(), msg);
    }

    public static void showCenterToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
