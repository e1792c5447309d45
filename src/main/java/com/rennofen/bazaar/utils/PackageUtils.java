/*
 * Wraps PackageManager to test whether a package is installed and to start its launcher activity.
 */
package com.rennofen.bazaar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 检查、打开其它APP
 */
public class PackageUtils {

    /**
     * 是否安装了该应用
     */
    public static boolean checkPackInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开该应用的启动页
     */
    public static void openPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launch intent, for example a package without a launcher activity, nothing is
        // started.
        if (intent != null) {
            // NEW_TASK is needed because context may be a non-Activity context, such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
