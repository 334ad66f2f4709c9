/*
 * Tests that MusicPlayerBroadcastReceiver turns screen and headset broadcasts into breakpoint
 * strings posted on EventBus. Each string is the event's name followed by an HH:mm:ss time. A
 * subscriber strips the time and keeps the names in order. The second test starts
 * MusicPlayerService with Bluetooth A2DP already on and expects a noisy broadcast to be logged as
 * a Bluetooth disconnect.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerBroadcastReceiverTest {

    /**
     * EventBus subscriber that collects the posted breakpoint names in order.
     */
    public static class Breakpoints {
        final List<String> logged = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(String value) {
            // 断点 = 事件 + 发生的时间 HH:mm:ss
            assertTrue(value, value.matches(".*\\d\\d:\\d\\d:\\d\\d"));
            // Drops the last 8 characters, the HH:mm:ss time, keeping only the event name.
            logged.add(value.substring(0, value.length() - 8));
        }
    }

    @Test
    public void logsScreenAndHeadsetEventsAsBreakpoints() {
        Breakpoints breakpoints = new Breakpoints();
        EventBus.getDefault().register(breakpoints);
        MusicPlayerBroadcastReceiver receiver = new MusicPlayerBroadcastReceiver();
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // User present, the first noisy event and the unplug sent before any plug log nothing. The
        // two later noisy events end the Bluetooth link first and then the wired one.
        Intent[] events = {new Intent(Intent.ACTION_SCREEN_OFF), new Intent(Intent.ACTION_SCREEN_ON), new Intent(Intent.ACTION_USER_PRESENT), noisy,
                new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0), new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1),
                new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED), noisy, noisy};
        for (Intent event : events) receiver.onReceive(RuntimeEnvironment.getApplication(), event);
        // Unregistered so the default bus does not carry this subscriber into later tests.
        EventBus.getDefault().unregister(breakpoints);

        assertEquals(List.of("锁屏", "亮屏", "有线耳机链接", "蓝牙耳机链接", "蓝牙耳机断开", "有线耳机断开"), breakpoints.logged);
    }

    @Test
    public void logsTheDisconnectOfABluetoothHeadsetConnectedBeforeTheServiceStarted() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
        // Creating the service is expected to notice the Bluetooth link that was already on.
        Robolectric.buildService(MusicPlayerService.class).create();
        Breakpoints breakpoints = new Breakpoints();
        EventBus.getDefault().register(breakpoints);
        // Sent through the system rather than onReceive, so it reaches the receiver only after the
        // main looper is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(getMainLooper()).idle();
        EventBus.getDefault().unregister(breakpoints);

        assertEquals(List.of("蓝牙耳机断开"), breakpoints.logged);
    }
}
