/*
 * Starts the system camera with an output file and returns that file's path, so the caller can
 * read the photo once the result for REQUEST_CAMERA comes back.
 */
package com.iflytek.smartcity.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 设备相关工具。
 */
public class DeviceUtils {
    /** 拍照的请求码：ScBaseWebActivity 收到它的 RESULT_OK 后发出 TestEvent */
    public static final int REQUEST_CAMERA = 111;

    /**
     * 打开相机拍照，照片写入返回的文件路径（应用外部图片目录，没有时用缓存目录）。
     *
     * @return 照片文件的绝对路径
     */
    public static String pathToCamera(Activity activity) {
        // This is null when external storage is unavailable, which is why the cache directory is
        // the fallback.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        // The file is named by the current time in milliseconds plus ".jpg".
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // MyApplication 设置了宽松的 StrictMode VmPolicy，file:// 可以交给相机
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        // The photo exists only after the camera has written it, so callers read it when the
        // activity result arrives, not right after this returns.
        return file.getAbsolutePath();
    }
}
