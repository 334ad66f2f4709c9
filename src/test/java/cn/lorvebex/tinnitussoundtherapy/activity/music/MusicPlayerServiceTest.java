/*
 * Robolectric tests that drive MusicPlayerService through shadowed MediaPlayer instances and the
 * main looper's fake clock. Each listener callback is recorded as a string in events, and each
 * progress callback is recorded in ticks. The setup starts the service, registers a 2000 ms track,
 * plays it and idles the looper, so every test begins with "prepared 2000" and "start" already
 * recorded. Each test then advances the clock with idleFor, or feeds the service plays, resumes
 * and audio focus changes. It then compares the whole event sequence, the progress values and the
 * notification or stream volume with the expected ones.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.R;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    /**
     * Callbacks in arrival order; tests compare the whole list, so an extra or missing callback
     * fails as surely as a wrong one.
     */
    private final List<String> events = new ArrayList<>();
    /** 每次进度：{当时的 uptime, 位置, 总长} */
    private final List<long[]> ticks = new ArrayList<>();
    private MusicPlayerService service;

    /** 系统启动服务，播放一个 2 秒的音频（播放器在不对的状态下被调用时，像真机一样抛异常） */
    @Before
    public void play() {
        // Set before the service is built, so it applies to every player the service creates,
        // including the ones for later tracks.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1).get();
        service.setListener(new MusicPlayerListener() {
            public void onPrepared(long totalTime) { events.add("prepared " + totalTime); }
            public void onStart() { events.add("start"); }
            public void onCompletion() { events.add("completion"); }
            public void onError(String msg) { events.add("error " + msg); }
            public void onPause(String msg) { events.add("pause " + msg); }
            public void onResume() { events.add("resume"); }
            public void onProgressChange(long totalTime, long currentTime) {
                // Uptime is stored with each tick so the first test can check that ticks land on
                // whole seconds of the fake clock.
                ticks.add(new long[]{SystemClock.uptimeMillis(), currentTime, totalTime});
            }
        });
        // Duration 2000 ms and no preparation delay, so onPrepared reports 2000 as soon as the
        // looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/audio/S1.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        service.play("/audio/S1.wav");
        // Runs the pending prepare and start work without moving the clock, so each test starts at
        // the beginning of the track.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void reportsProgressOnWholeSecondsAndTheFullLengthAtTheEnd() {
        long start = SystemClock.uptimeMillis();
        // Three seconds outlast the 2000 ms track, so completion falls inside the window.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(List.of("prepared 2000", "start", "completion"), events);
        // The first tick is the position at start, before the clock has moved.
        assertEquals(0, ticks.get(0)[1]);
        // Between the first and last tick, each one must sit on a whole second and report the
        // elapsed time capped at 2000; a tick at start + 1000 must report 1000 of 2000.
        for (long[] tick : ticks.subList(1, ticks.size() - 1)) {
            assertEquals(0, tick[0] % 1000);
            assertEquals(Math.min(tick[0] - start, 2000), tick[1]);
            assertEquals(2000, tick[2]);
        }
        // The final tick reports the full length, 2000, at completion.
        assertEquals(2000, ticks.get(ticks.size() - 1)[1]);

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MusicNotification.NOTIFICATION_ID);
        // After completion the notification is still posted as ongoing.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the RemoteViews gives real views whose text and progress can be read.
        View notice = notification.contentView.apply(service, null);
        // The finished track shows two seconds of two and a bar at 100.
        assertEquals("00:02/00:02", ((TextView) notice.findViewById(R.id.custom_music_time)).getText().toString());
        assertEquals(100, ((ProgressBar) notice.findViewById(R.id.custom_music_progress)).getProgress());
    }

    @Test
    public void switchesTracksAndPlaysAgainAfterATrackEndsOrFails() {
        // S2 lasts 1000 ms; S9 has an IOException registered, so opening it fails with the message
        // "S9".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/audio/S2.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/audio/S9.wav"), new IOException("S9"));
        // 放着的时候换一首
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Switching after 500 ms gives a fresh prepared and start for S2 but no completion for S1,
        // as the expected events show.
        service.play("/audio/S2.wav");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 放完了再恢复：没有可放的
        service.resume();
        // Resuming after completion starts nothing and adds no event.
        assertFalse(service.isPlaying());
        // 放完、出错之后都还能再放
        service.play("/audio/S2.wav");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The failure surfaces as onError, whose text ends with the IOException message; the play
        // right after it must still work.
        service.play("/audio/S9.wav");
        service.play("/audio/S2.wav");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("prepared 2000", "start", "prepared 1000", "start", "completion", "prepared 1000", "start", "completion",
                "error 错误代码：S9", "prepared 1000", "start", "completion"), events);
        // The last tick reports the full 1000 ms of S2.
        assertEquals(1000, ticks.get(ticks.size() - 1)[1]);
    }

    @Test
    public void pausesOnFocusLossResumesOnlyAfterATransientOneAndRestoresADuckedVolume() {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the focus request the service made while starting playback in
        // setup.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // 来电：暂停、进度停下，焦点请求留着（焦点回来才有通知）；回来后接着放
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        // No abandon has been recorded: a transient loss keeps the focus request.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        int ticked = ticks.size();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // No progress ticks arrive during the 1500 ms pause.
        assertEquals(ticked, ticks.size());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Gaining focus after a transient loss resumes playback and reports resume.
        assertTrue(service.isPlaying());

        // 被别的播放器抢走：交回焦点；之后再来电、焦点回来也不放
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss abandons focus with the same listener.
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // After the permanent loss, a later transient loss still reports pause, but the following
        // gain neither resumes nor reports resume.
        assertFalse(service.isPlaying());
        assertEquals(List.of("prepared 2000", "start", "pause 短暂丢失焦点，如来电", "resume", "pause 永久丢失焦点，被其他播放器", "pause 短暂丢失焦点，如来电"), events);

        // 通知：音量减半，焦点回来再恢复
        service.resume();
        // Volume 7, so halving gives 3 by integer division.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Ducking lowers the volume but keeps playing.
        assertTrue(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The gain restores 7, the volume from before ducking.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
