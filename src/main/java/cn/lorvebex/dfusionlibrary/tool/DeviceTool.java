/*
 * Reads the manufacturer from Build and the app's own PackageInfo. getPackageInfo returns null
 * when the lookup fails, and the public getters turn that into empty strings. VersionTool also
 * calls getPackageInfo.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Date;

/**
 * 设备与应用信息
 */
public class DeviceTool {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // 版本名称，取不到时为空字符串
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    // 安装或更新日期 yyyy-MM-dd，取不到时为空字符串
    public static String getAppUpdateDate(Context context) {
        PackageInfo info = getPackageInfo(context);
        // lastUpdateTime is in epoch milliseconds, and it is formatted through DateTimeTool's
        // yyyy-MM-dd pattern.
        return info == null ? "" : DateTimeTool.parseDateString(new Date(info.lastUpdateTime));
    }

    /**
     * Package-private so that VersionTool can read versionCode from the same lookup.
     */
    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
