/*
 * Helpers around the music stream for listening tests. They detect a headphone-type output, set
 * STREAM_MUSIC volume to a fraction of its maximum or to the maximum itself, and format a
 * millisecond countdown as minutes and seconds. Each call fetches AudioManager afresh, and no
 * state is held.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/*
 * 测试页面的帮助类
 * 音量类型相关
 * */
public class MusicTestUtil {
    /**
     * 耳机接入状态判断
     * @param context host
     */
    public static boolean checkIsWried(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Scans the current output devices and returns true at the first wired headset, wired
        // headphones, or Bluetooth A2DP/SCO entry; an empty array returns false.
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    )
                return true;
        }

        return false;
    }

    /**
     * 设置适中的音量
     */
    public static void setVolumeFit(Context context) {
        // In setVolume a non-null ratio wins over level, so -2 is never applied; with a maximum of
        // 15, the volume becomes (int)(15 × 0.3) = 4.
        setVolume(context, -2, 0.3f);
    }

    /**
     * 设置最大音量
     */
    public static void setVolumeMax(Context context) {
        // Passing -1 with no ratio makes setVolume replace it with the stream maximum.
        setVolume(context, -1, null);
    }

    public static void setVolume(Context context, Integer level, Float ratio) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (level != null && level == -1)
            level = max;

        // A non-null ratio always takes precedence and is truncated to an int index; otherwise
        // level is used as is, with -1 already swapped for max. FLAG_SHOW_UI shows the system
        // volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (ratio != null) ? (int) (max * ratio) : level, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取最大音量
     */
    public static int getVolumeMax(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 倒计时时间设置
     */
    public static String formatTime(long time) {
        String h, m;
        // Milliseconds are cut to whole seconds first, and minutes are not wrapped at 60.
        long minute = (time / 1000) / 60;
        long seconds = (time / 1000) % 60;
        // h and m hold only a leading zero for minutes and for seconds below 10: 65000 ms gives
        // 01:05, 754000 ms gives 12:34, and 3700000 ms gives 61:40.
        if (minute < 10) {
            if (seconds < 10) {
                h = "0";
                m = "0";
            } else {
                h = "0";
                m = "";
            }
        } else {
            if (seconds < 10) {
                h = "";
                m = "0";
            } else {
                h = "";
                m = "";
            }
        }

        return (h + minute + ":" + m + seconds);
    }
}
