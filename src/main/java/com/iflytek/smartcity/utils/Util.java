/*
 * Static helpers for an Android app that encode bitmaps to PNG bytes, turn bytes into hex, detect
 * whether the WeChat client is installed, delete app data and cache directories, extract zip
 * archives, measure and format directory sizes, and download a bitmap on a worker thread. Most
 * methods stand alone. getCacheSize feeds getFolderSize totals into getFormatSize.
 * deleteFileFromPath dispatches to deleteFile or the recursive deleteDirectory. The only state
 * kept between calls is the static SDK handle, which isWeixinAvilible overwrites on each call.
 */
package com.iflytek.smartcity.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.iflytek.framebase.utils.ScCommUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {
    private static final String TAG = "SDK_Sample.Util";
    /**
     * Holds the SDK instance created by the latest isWeixinAvilible call, built from whatever
     * context that call received.
     */
    private static IWXAPI api;
    /**
     * Encodes the bitmap as PNG, so the quality argument of 100 has no effect. Recycling happens
     * only after compress has written every byte, so the returned array stays valid, but callers
     * passing true must not draw or reuse bmp afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
        return result;
    }

    /**
     * Emits exactly two lowercase hex digits per byte, so an empty array gives "" and {0x0A,
     * (byte) 0xFF} gives "0aff".
     */
    public static String byte2Hex(byte[] digest) {
        StringBuffer des = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // The mask maps negative bytes to 0..255; without it, (byte) 0xFF would print as
            // "ffffffff".
            String tmp = Integer.toHexString((digest[i] & 0xFF));
            // A value below 16 yields one digit, for example 0x0A gives "a", so it is zero-padded
            // to keep the width fixed.
            if (tmp.length() == 1) {
                des.append("0");
            }
            des.append(tmp);
        }
        return des.toString();
    }
    private static Bitmap bitmap;
    /**
     * Asks the SDK first. If the SDK says no, it falls back to scanning every installed package
     * for a case-insensitive name match and returns true on the first hit. A null package list
     * yields false.
     */
    public static boolean isWeixinAvilible(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()){
            return true;
        }else {
            final PackageManager packageManager=context.getPackageManager();//获取packagemanager
            List<PackageInfo> pinfo=packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
            if (pinfo!=null) {
                for(int i=0;i<pinfo.size();i++) {
                    String pn=pinfo.get(i).packageName;
                    if(pn.equalsIgnoreCase("com.tencent.mm")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清除缓存数据
     *
     * @param mContext
     */
    public static void clean(Context mContext) {
        // Deletes the app's external data directory only while external storage is mounted. Then,
        // if the internal data directory exists, it deletes just its files/smartcity subfolder.
        // Both paths are fixed prefixes joined to the package name.
        ScCommUtil scCommUtil = ScCommUtil.getInstance(mContext);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            scCommUtil.delete("/storage/emulated/0/Android/data/" + mContext.getPackageName());
        }
        File mDataData = new File("/data/data/" + mContext.getPackageName());
       if (!mDataData.exists()){
           return;
       }
        scCommUtil.delete("/data/data/" + mContext.getPackageName() + "/files/smartcity");

    }

    /**
     * Deletes the internal cache first and stops with false if that fails, leaving the external
     * cache untouched. Otherwise the result is the external delete's outcome when storage is
     * mounted, or true from the internal delete when it is not.
     */
    public static boolean cleanCache(Context mContext) {
        boolean result = false;
        ScCommUtil scCommUtil = ScCommUtil.getInstance(mContext);
        result = scCommUtil.delete(mContext.getCacheDir().getAbsolutePath());
        if (!result) {
            return result;
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            result = scCommUtil.delete(mContext.getExternalCacheDir().getAbsolutePath());
        }
        return result;
    }




    /**
     * 根据文件路径删除文件（文件或文件夹）
     *
     * @param sourceFilePath 原文件路径(包含文件名，例如：/mnt/sdcard/test.jpg)
     */
    public static void deleteFileFromPath(String sourceFilePath) {
        if (null == sourceFilePath) {
            ScLogUtil.d("deleteFileFromPath", "sourceFilePath is null");
            return;
        }
        try {
            final File f = new File(sourceFilePath);
            // A path that does not exist is silently ignored. Any exception is logged, and no
            // status reaches the caller.
            if (f != null && f.exists()) {
                if (f.isDirectory()) {
                    deleteDirectory(sourceFilePath);
                } else {
                    deleteFile(sourceFilePath);
                }
            }
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
    }

    /**
     * <唯一功能>：删除指定的文件
     *
     * @param filePath 需要删除的文件的文件名(例如：/mnt/sdcard/test.jpg) <功能详细描述> 通用方法
     */
    private static boolean deleteFile(String filePath) {
        // Returns true only when the path names an existing regular file and the delete succeeds.
        // Directories and missing paths give false.
        boolean result = false;
        if (null == filePath) {
            ScLogUtil.d("deleteFile", "filePath is null");
            return result;
        }
        try {
            final File file = new File(filePath);
            if (file != null && file.exists() && file.isFile()) {
                result = file.delete();
            }
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
        return result;
    }

    /**
     * <唯一功能>：删除指定的目录及其下面的文件
     *
     * @param filePath 要删除的目录的文件路径(例如：/mnt/sdcard/test<br> 最后不要加"/") <功能详细描述>
     *                 通用方法
     */
    private static boolean deleteDirectory(String filePath) {
        // Deletes depth-first and stops at the first child that cannot be removed, leaving the
        // directory and its remaining entries in place. It returns true only if the directory
        // itself is finally deleted. An empty directory skips the loop with result true and is
        // removed directly.
        boolean result = false;

        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        final File dirFile = new File(filePath);
        if (dirFile != null && dirFile.exists() && dirFile.isDirectory()) {
            result = true;
            // 删除文件夹下的所有文件(包括子目录)
            final File[] files = dirFile.listFiles();
            // listFiles returns null when the directory cannot be listed. In that case result
            // stays true and the method still attempts the directory delete.
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    // 删除子文件
                    if (files[i].isFile()) {
                        result = deleteFile(files[i].getAbsolutePath());
                        if (!result)
                            break;
                    }
                    // 删除子目录
                    else {
                        result = deleteDirectory(files[i].getAbsolutePath());
                        if (!result)
                            break;
                    }
                }
            }
            if (!result)
                return false;
            // 删除当前目录
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Extracts every entry under destFilePath and returns true when all of them are written. Any
     * IOException, including a rejected entry name, is logged and gives false, and files already
     * extracted are kept.
     */
    public static boolean unZip(String zipPath, String destFilePath) {
        // The trailing separator lets entry names be appended directly as children of the
        // destination.
        if (!destFilePath.endsWith(File.separator)) {
            destFilePath += File.separator;
        }
        byte[] buf = new byte[1024];
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ZipFile zipFile = null;
        InputStream inputStream = null;
        try {
            zipFile = new ZipFile(new File(zipPath));
            String destCanonicalPath = new File(destFilePath).getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ZipEntry entry;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                File file = new File(destFilePath + entry.getName());
                String fileCanonicalPath = file.getCanonicalPath();
                // Rejects entries whose canonical path escapes the destination. With destination
                // /a/b, the entry "../c.txt" resolves to /a/c.txt and fails. Appending the
                // separator stops a sibling such as /a/bc from passing the prefix test.
                if (!fileCanonicalPath.equals(destCanonicalPath)
                        && !fileCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Entries for files may appear without, or before, their directory entries, so
                    // the parent is created on demand.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Each file entry gets fresh streams, closed once it is written. Any existing
                    // file at that path is overwritten.
                    outputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);
                    inputStream = zipFile.getInputStream(entry);
                    int readLen = 0;
                    // Copies in 1024-byte chunks until read returns -1.
                    while ((readLen = inputStream.read(buf)) > 0) {
                        bufferedOutputStream.write(buf, 0, readLen);
                    }
                    bufferedOutputStream.flush();
                    // Closing the buffered stream also closes the FileOutputStream beneath it.
                    bufferedOutputStream.close();
                    inputStream.close();
                }
            }
            return true;
        } catch (IOException e) {
            ScLogUtil.e(e);
            return false;
        } finally {
            // On success these streams were already closed per entry. This block mainly closes the
            // entry in progress when an exception interrupts the copy. A failure while closing is
            // only logged and does not change the returned value.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ie) {
                ScLogUtil.e(ie);
            }
        }
    }

    public static String getCacheSize(File cachePath) throws Exception {
        return getFormatSize(getFolderSize(cachePath));
    }

    /**
     * Sums the raw byte totals of both directories before formatting, so units are chosen once for
     * the combined size.
     */
    public static String getCacheSize(File cachePath, File cachePath2) throws Exception {
        return getFormatSize(getFolderSize(cachePath) + getFolderSize(cachePath2));
    }

    /**
     * 添加单位
     */
    public static String getFormatSize(double size) {
        String formatSize;
        final DecimalFormat df = new DecimalFormat("0.00");
        final double kb = size / 1024;
        formatSize = df.format(size);
        if (kb < 1) {
            formatSize += "B";
            return formatSize;
        } else {
            final double mb = kb / 1024;
            if (mb < 1) {
                // Building from Double.toString rounds the shortest decimal form. A kb value of
                // 1.005 becomes "1.01", whereas the exact binary value 1.00499… would round to
                // "1.00".
                BigDecimal _copy = new BigDecimal(Double.toString(kb));
                formatSize = _copy.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                formatSize += "K";
                return formatSize;
            } else {
                final double gb = mb / 1024;
                if (gb < 1) {
                    BigDecimal _copy = new BigDecimal(Double.toString(mb));
                    formatSize = _copy.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    formatSize += "M";
                    return formatSize;
                } else {
                    final double tb = gb / 1024;
                    if (tb < 1) {
                        BigDecimal _copy = new BigDecimal(Double.toString(gb));
                        formatSize = _copy.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                        formatSize += "G";
                        return formatSize;
                    }
                    BigDecimal _copy = new BigDecimal(tb);
                    formatSize = _copy.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    formatSize += "T";
                    return formatSize;
                }
            }
        }
    }

    /**
     * 取得文件大小
     */
    public static long getFolderSize(File file) throws Exception {
        // Sums regular-file lengths recursively. If the argument cannot be listed, for example
        // because it is a plain file, listFiles returns null. The resulting exception is caught
        // and logged, so the result is 0, or a partial sum if the failure happens after some
        // entries were counted.
        long size = 0;
        try {
            final File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {

                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
        return size;
    }
    /**
     * Starts a new thread per call. On success it posts a Message with what = 1 and the decoded
     * bitmap to mHandler, for handling on the handler's thread. obj is null if the stream is not a
     * decodable image. A malformed URL or I/O error is only logged, and no message is sent.
     */
    public static void returnBitMap(final String url, final Handler mHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    ScLogUtil.e(e);
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is1 = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is1);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bitmap;
                    // The message is posted before the stream closes, which is fine because
                    // decodeStream has already consumed the data.
                    mHandler.sendMessage(message);
                    is1.close();
                } catch (IOException e) {
                    ScLogUtil.e(e);
                }
            }
        }).start();
    }
}
