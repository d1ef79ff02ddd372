/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * download folders under <external storage>/smartcity, remote file size, opening and installing
 * files, photo to base64. */
package com.iflytek.framebase.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.iflytek.framebase.application.ScBaseApplication;
import com.tencent.smtt.sdk.QbSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ScFileUtil {

    /** Message.what of the answer of getFileLength. */
    private static final int WHAT_FILE_LENGTH = 12;
    /** The types the X5 file reader opens. */
    private static final List<String> READER_TYPES =
            Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    private static File root() {
        return new File(Environment.getExternalStorageDirectory(), "smartcity");
    }

    private static File downloadDir() {
        return new File(root(), "download");
    }

    /** Path of root/download/name; its folder is made. */
    public static String createDownloadDir(String name) {
        return prepare(new File(downloadDir(), name));
    }

    /** Path of root/download/dir/name; its folders are made. */
    public static String createDownloadDir(String dir, String name) {
        return prepare(new File(new File(downloadDir(), dir), name));
    }

    /** Path of root/download/id/name when that file exists, else null. */
    public static String getDownloadedPath(String name, String id) {
        File file = new File(new File(downloadDir(), id), name);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /** Path of root/name; its folder is made. */
    public static String createSDCardDir(String name) {
        return prepare(new File(root(), name));
    }

    private static String prepare(File file) {
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    /** Length in bytes of the file at path, 0 when there is none. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** Whether the X5 file reader opens this file: a type it reads (by extension) and its core installed. */
    public static boolean fileIsOk(String path) {
        return READER_TYPES.contains(extension(path)) && QbSdk.getTbsVersion(ScBaseApplication.getAppContext()) > 0;
    }

    private static String extension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Asks the server for the size of url on a background thread and sends handler a message
     * what 12 whose data holds long "size" (-1 when unknown) and String "url".
     */
    public static void getFileLength(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = -1;
                try {
                    size = contentLength(url, "HEAD");
                    if (size < 0) {
                        size = contentLength(url, "GET");
                    }
                } catch (IOException | RuntimeException e) {
                    ScLogUtil.e(e);
                }
                Bundle data = new Bundle();
                data.putLong("size", size);
                data.putString("url", url);
                Message msg = handler.obtainMessage(WHAT_FILE_LENGTH);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private static long contentLength(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (connection.getResponseCode() / 100 != 2) {
                return -1;
            }
            String length = connection.getHeaderField("Content-Length");
            return length == null ? -1 : Long.parseLong(length.trim());
        } finally {
            connection.disconnect();
        }
    }

    /** Opens the file with the app that takes its MIME type; a toast when there is none. */
    public static void openFile(Context context, String path) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        view(context, new File(path), mime == null ? "*/*" : mime);
    }

    /** Hands the APK at path to the package installer. */
    public static void installApk(String path, Context context) {
        view(context, new File(path), "application/vnd.android.package-archive");
    }

    private static void view(Context context, File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ScToastUtil.showToast(context, "没有可以打开该文件的应用");
        }
    }

    /** The image file as JPEG in base64 (no line breaks); "" when it is not an image. */
    public static String file2Bitmap2Base64(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
