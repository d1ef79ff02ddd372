/*
 * Dialog that offers the camera or the album as a file source and reports the choice through
 * listeners set with the chained setters. A camera tap reports type 0 and an album tap reports
 * type 1, and each then dismisses the dialog. The close button reports a cancel instead.
 */
package com.iflytek.smartcity.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.framebase.utils.ScClickCountUtil;
import com.iflytek.smartcity.R;

/**
 * 拍照/相册选择对话框
 */
public class FileChooseDialog extends Dialog {

    private Context mContext;

    private TextView cameraTxt;
    private Button closeLayout;
    private TextView photoTxt;

    private OnCancelListener cancelListener;
    private OnClickListener clickListener;

    /**
     * The layout and click handlers are set up in the constructor, so the dialog is ready to show
     * as soon as it is built.
     */
    public FileChooseDialog(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.dialog_file_choose);
        cameraTxt = findViewById(R.id.camera);
        closeLayout = findViewById(R.id.close_layout);
        photoTxt = findViewById(R.id.photo);

        // The back key does not close it; only the buttons do.
        setCancelable(false);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts only when ScClickCountUtil.isFastClick() returns true;
                // otherwise the tap is ignored and the dialog stays open.
                if (ScClickCountUtil.isFastClick()) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(v);
                    }
                    dismiss();
                }
            }
        });
        cameraTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no click listener set, a camera or album tap does nothing and the dialog
                // stays open.
                if (clickListener != null) {
                    clickListener.onClick(v, 0);
                    dismiss();
                }
            }
        });
        photoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v, 1);
                    dismiss();
                }
            }
        });
    }

    private void initData() {

    }

    /**
     * Only swaps the stored reference: the given view gets no listener, and the layout's view
     * keeps the one from initView.
     */
    public void setCameraTxt(TextView cameraTxt) {
        this.cameraTxt = cameraTxt;
    }

    public void setPhotoTxt(TextView photoTxt) {
        this.photoTxt = photoTxt;
    }

    public FileChooseDialog setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public FileChooseDialog setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Declared here, this name hides DialogInterface.OnCancelListener inherited through Dialog, so
     * setOnCancelListener above is an overload that takes this type.
     */
    public interface OnCancelListener {
        void onCancel(View v);
    }

    public interface OnClickListener {
        void onClick(View v, int type);
    }
}
