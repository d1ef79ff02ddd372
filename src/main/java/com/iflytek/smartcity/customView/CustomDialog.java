/*
 * Wraps a platform Dialog inflated from the reminder layout and shows one of two agreement-refusal
 * prompts. The two prompts share the same views and differ only in their text. Each button
 * dismisses the dialog and then posts a message to the handler given at construction, so the
 * caller decides what happens next.
 */
package com.iflytek.smartcity.customView;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.smartcity.R;
import com.iflytek.smartcity.utils.SysCode;

/**
 * Two-button reminder dialog that reports clicks to the handler: what CANCELMSG for the cancel
 * button, what FINISHACTIVITY for the confirm button.
 */
public class CustomDialog implements View.OnClickListener {

    private final Dialog dialog;
    private final Button btnNo;
    private final Button btnOk;
    private final Handler handler;
    private final Context context;


    private final TextView txt_reminderContent;
    private final TextView txt_reminderTitle;

    public CustomDialog(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View v = inflater.inflate(R.layout.reminderdialog, null);
        dialog = new Dialog(this.context, R.style.MyDialog);
        dialog.setContentView(v);
        // The back key dismisses the dialog without sending any message, while touches outside it
        // are ignored.
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(false);

        btnNo = v.findViewById(R.id.btn_reminderCancel);
        btnOk = v.findViewById(R.id.btn_reminderConfirm);

        txt_reminderContent = v.findViewById(R.id.txt_reminderContent);
        txt_reminderTitle = v.findViewById(R.id.txt_reminderTitle);
        btnNo.setOnClickListener(this);
        btnOk.setOnClickListener(this);

    }

    public void showDialog() {
        txt_reminderContent.setText("若你不同意用户协议、隐私协议及相关条款，我们无法为你提供服务~");
        txt_reminderTitle.setText("亲，要不要再想想");
        btnNo.setText("再次查看");
        btnOk.setText("退出应用");
        dialog.show();
    }

    /**
     * Uses the same views as showDialog, so whichever show method ran last decides the texts the
     * buttons carry.
     */
    public void showDialog2() {
        txt_reminderContent.setText("若你不同意用户协议、隐私协议及相关条款，我们无法为你提供服务~");
        txt_reminderTitle.setText("亲，真不考虑使用in骆岗？");
        btnNo.setText("查看协议");
        btnOk.setText("仍不同意");
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Confirm attaches the button's current text as obj, so the handler can tell the prompts
     * apart: "退出应用" after showDialog, "仍不同意" after showDialog2. Cancel sends no obj.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_reminderCancel:
                dialog.dismiss();
                Message msg1 = new Message();
                msg1.what = SysCode.WS_STATE.CANCELMSG;
                handler.sendMessage(msg1);
                break;
            case R.id.btn_reminderConfirm:
                dialog.dismiss();

                Message msg = new Message();
                msg.what = SysCode.WS_STATE.FINISHACTIVITY;
                msg.obj = btnOk.getText().toString();
                handler.sendMessage(msg);
                break;
        }
    }

}
