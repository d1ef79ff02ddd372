/*
 * A styled dialog with three map buttons and cancel, all four routed to one onClick. Cancel closes
 * the dialog, and each map button calls its own listener method. With no listener set, a map tap
 * does nothing and the dialog stays open.
 */
package com.iflytek.smartcity.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.iflytek.smartcity.R;

/**
 * 地图选择对话框：高德、百度、腾讯
 */
public class ShowMapDialog extends Dialog implements View.OnClickListener {

    private OnActionListener actionListener;

    public ShowMapDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_show_map);
        findViewById(R.id.gaode).setOnClickListener(this);
        findViewById(R.id.baidu).setOnClickListener(this);
        findViewById(R.id.tencent).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Callers set this after show(), so the listener is read when a choice is tapped. The
     * listener dismisses the dialog itself.
     */
    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel is checked before the listener, so it closes the dialog even when no listener has
        // been set.
        if (id == R.id.cancel) {
            dismiss();
        } else if (actionListener == null) {
            return;
        } else if (id == R.id.gaode) {
            actionListener.onGaodeClick();
        } else if (id == R.id.baidu) {
            actionListener.onBaiduClick();
        } else if (id == R.id.tencent) {
            actionListener.onTencentClick();
        }
    }

    /**
     * One callback for each map button, called from the click on the UI thread.
     */
    public interface OnActionListener {
        void onGaodeClick();

        void onBaiduClick();

        void onTencentClick();
    }
}
