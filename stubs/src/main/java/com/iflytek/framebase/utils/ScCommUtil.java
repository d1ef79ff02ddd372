/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * version code and file deletion. */
package com.iflytek.framebase.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class ScCommUtil {

    private static final ScCommUtil INSTANCE = new ScCommUtil();

    /** One shared instance; it keeps no context. */
    public static ScCommUtil getInstance(Context context) {
        return INSTANCE;
    }

    /** The versionCode of package pkg, 0 when it is not installed. */
    public int getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ScLogUtil.e(e);
            return 0;
        }
    }

    /** Deletes a file or a folder with all it holds; true when nothing is left at path. */
    public boolean delete(String path) {
        File file = new File(path);
        deleteRecursively(file);
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
