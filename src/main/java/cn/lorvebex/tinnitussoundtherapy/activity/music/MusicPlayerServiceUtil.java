/*
 * Static helpers for the player service: a time-stamped pause message, one shared partial wake
 * lock opened and closed around playback, and an installed-app check.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;

import java.util.Date;

/**
 * 播放服务帮助类
 */
public class MusicPlayerServiceUtil {

    // 播放期间保持CPU运行
    private static PowerManager.WakeLock wakeLock;

    /**
     * 断点信息: 事件加上发生的时间, 如 "锁屏10:01:05"
     */
    public static String pauseMsg(String msg) {
        return msg + DateTimeTool.parseString(new Date(), "HH:mm:ss");
    }

    public static void wakeLockOpen(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tinnitussoundtherapy:music");
        }
        // The isHeld check stops repeated opens from acquiring more than once, so the single
        // release in wakeLockClose frees the lock.
        if (!wakeLock.isHeld()) wakeLock.acquire();
    }

    // 可重复调用
    public static void wakeLockClose() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // Clearing the field makes the next wakeLockOpen build a new lock.
        wakeLock = null;
    }

    /**
     * 是否安装了该应用
     */
    public static boolean isInstallApp(Context context, String pkg) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which maps to
            // false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
