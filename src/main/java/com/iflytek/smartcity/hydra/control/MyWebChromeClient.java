package com.iflytek.smartcity.hydra.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.customView.FileChooseDialog;

import java.io.File;

/**
 * @Description ScBaseWebActivity 的 WebChromeClient：页面的文件选择（拍照/相册）
 */
public class MyWebChromeClient extends WebChromeClient {

    /** Request code of the camera started for a page's file input. */
    public static final int REQUEST_CAMERA = 0x1201;
    /** Request code of the photo picker started for a page's file input. */
    public static final int REQUEST_PHOTO = 0x1202;

    private Activity mActivity;
    private FileChooseDialog mDialog;
    /** The page's callback; every path answers it exactly once and then drops it. */
    private ValueCallback<Uri[]> mFilePathCallback;
    /** Where the camera writes its picture. */
    private File mCameraFile;

    public MyWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // An earlier request still open gets its empty answer first, so the page is not left
        // waiting.
        answer(null);
        mFilePathCallback = filePathCallback;
        mDialog = new FileChooseDialog(mActivity);
        mDialog.setOnClickListener(new FileChooseDialog.OnClickListener() {
            @Override
            public void onClick(View v, int type) {
                if (type == 0) {
                    openCamera();
                } else {
                    openPhoto();
                }
            }
        }).setOnCancelListener(new FileChooseDialog.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                answer(null);
            }
        });
        mDialog.show();
        return true;
    }

    private void openCamera() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        start(intent, REQUEST_CAMERA);
    }

    private void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        start(intent, REQUEST_PHOTO);
    }

    private void start(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            // No app can take the request: the page gets nothing instead of waiting forever.
            ScLogUtil.e(e);
            answer(null);
        }
    }

    /**
     * Called by the activity with every result; only the two codes of this class are taken.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PHOTO) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                uri = mCameraFile != null ? Uri.fromFile(mCameraFile) : null;
            } else if (data != null) {
                uri = data.getData();
            }
        }
        answer(uri == null ? null : new Uri[]{uri});
    }

    /**
     * Hands the result to the page, once, and drops the callback.
     */
    private void answer(Uri[] result) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;
        }
    }

    /**
     * 释放资源：页面销毁时调用
     */
    public void recycleRunnable() {
        answer(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mCameraFile = null;
        mActivity = null;
    }
}
