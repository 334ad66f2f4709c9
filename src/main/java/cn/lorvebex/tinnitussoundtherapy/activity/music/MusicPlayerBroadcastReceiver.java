/*
 * Turns system broadcasts about the screen, the home key, wired and Bluetooth headsets and audio
 * becoming noisy into pause messages posted on the default EventBus. The service registers one
 * instance for all these actions and reads nothing back. Each handler logs and posts a message
 * built by MusicPlayerServiceUtil.pauseMsg with a reason text. The connection flags only matter to
 * the noisy broadcast, which uses them to tell which kind of headset went away.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The connection flags live in this instance only. They start false on each new registration and
 * are set by connect broadcasts it receives; the service sets the Bluetooth one from the current
 * state when it registers, as the wired one is set by the sticky plug broadcast.
 */
public class MusicPlayerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Package-private so the service can set it from AudioManager right after registering.
     */
    boolean bluetoothIsConnected = false;
    private boolean headsetIsConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions not listed here fall through with no effect.
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 锁屏 ================ ");
                EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("锁屏"));
                break;
            case Intent.ACTION_SCREEN_ON:
                Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 亮屏 ================ ");
                EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("亮屏"));
                break;
            case Intent.ACTION_USER_PRESENT:
                Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 解锁 ================ ");
                break;
            // Only the action is checked, not a reason extra, so any closing of system dialogs
            // while the app is in the foreground is handled as the home key.
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                handlerHome(context);
                break;
            case Intent.ACTION_HEADSET_PLUG:
                handlerHeadsetConnected(intent);
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                handlerBluetoothConnected(intent);
                break;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                handlerAudioBecoming();
                break;
        }
    }

    /**
     * 耳机断开连接
     */
    private void handlerAudioBecoming() {
        // The two checks are independent: with both flags set, two pause messages are posted, one
        // per headset kind. Clearing the flags means a repeated noisy broadcast posts nothing
        // until a new connect.
        if (bluetoothIsConnected) {
            Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 蓝牙耳机断开 ================ ");
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("蓝牙耳机断开"));
            bluetoothIsConnected = false;
        }

        if (headsetIsConnected) {
            Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 有线耳机断开 ================ ");
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("有线耳机断开"));
            headsetIsConnected = false;
        }
    }

    /**
     * 蓝牙耳机连接
     */
    private void handlerBluetoothConnected(Intent intent) {
        // The default of -1 makes a missing extra match no state. Disconnect states leave the flag
        // as is, so only the noisy broadcast clears it.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 蓝牙耳机链接 ================ ");
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("蓝牙耳机链接"));
            bluetoothIsConnected = true;
        }
    }

    /**
     * 有线耳机连接
     */
    private void handlerHeadsetConnected(Intent intent) {
        // In this broadcast 1 means plugged and 0 unplugged. A missing extra defaults to 0 and is
        // ignored like an unplug, which also leaves the flag set.
        int state = intent.getIntExtra("state", 0);
        if (state == 1) {
            Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ 有线耳机链接 ================ ");
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("有线耳机链接"));
            headsetIsConnected = true;
        }
    }


    /**
     * HOME键
     */
    private void handlerHome(Context context) {
        if (isAppOnForeground(context)) {
            Log.d(MusicPlayerBroadcastReceiver.class.getName(), "============ HOME键 ================ ");
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("HOME键"));
        }
    }

    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // A null list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

}
