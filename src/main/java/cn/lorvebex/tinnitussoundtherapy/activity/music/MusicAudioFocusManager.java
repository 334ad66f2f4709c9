/*
 * Reacts to audio focus changes for the music service by pausing, resuming or ducking the system
 * music stream volume. The service requests focus through requestAudioFocus each time playback
 * starts and abandons it through releaseAudioFocus. The same listener object is used for both
 * calls, so the abandon matches the request. Focus events call back into the service's pause and
 * resume. The service in turn reads isPausedByFocusLossTransient to decide whether to keep focus
 * while paused, and both the saved volume and that flag are cleared on the next gain.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.content.Context;
import android.media.AudioManager;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 音频焦点管理
 */
public class MusicAudioFocusManager {

    private final AudioManager mAudioManager;
    private final MusicPlayerService control;
    /**
     * Stream volume saved just before ducking. 0 means no duck is pending, which also covers a
     * stream that was already at 0 and was never lowered.
     */
    private int mVolumeWhenFocusLossTransientCanDuck; // 当发生焦点改变后，记录当前的音量
    /**
     * Package-private because MusicPlayerService.playerPause reads it. True only between a
     * transient loss that paused running playback and the next gain.
     */
    boolean isPausedByFocusLossTransient; // 当焦点<b>短暂</b>改变后是否播放

    public MusicAudioFocusManager(Context context, MusicPlayerService control) {
        this.control = control;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 音频焦点监听
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: //获得焦点
                    // Resume goes through the service's resume, which returns early when the
                    // player has been released and otherwise starts it and requests focus again.
                    if (isPausedByFocusLossTransient) {
                        play();
                    }
                    final int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Example: volume 8 was ducked to 4, so on gain the current 4 differs from 8
                    // and 8 is set back. If the user already raised it to 8, nothing is set.
                    if (mVolumeWhenFocusLossTransientCanDuck > 0 && curVolume != mVolumeWhenFocusLossTransientCanDuck) {
                        // 短暂失去焦点的情况下，如果降低了音量，则恢复音量。
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeWhenFocusLossTransientCanDuck, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }

                    isPausedByFocusLossTransient = false;
                    mVolumeWhenFocusLossTransientCanDuck = 0;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS: // 永久丢失焦点，被其他播放器
                    forceStop("永久丢失焦点，被其他播放器");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 短暂失去焦点，如来电
                    // The flag is set before the pause and only while playing, so only a pause
                    // caused by this transient loss is resumed on gain, and that pause keeps the
                    // focus request the gain comes through.
                    isPausedByFocusLossTransient = willPlay();
                    forceStop("短暂丢失焦点，如来电");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 瞬间丢失焦点，如通知
                    if (willPlay()) { // 看下状态再决定是否降低音量
                        final int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (volume > 0) { // 当前音量大于0
                            // 记录之前的播放音量，设置当前音量为1/2
                            mVolumeWhenFocusLossTransientCanDuck = volume;
                            // Integer halving: 7 becomes 3 and 1 becomes 0.
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeWhenFocusLossTransientCanDuck / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                    }
                    // Posted on every duck event, whether or not playback was running or the
                    // volume was lowered.
                    EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("瞬间丢失焦点，如通知"));
                    break;
                default:
                    // NOP
                    break;
            }
        }
    };

    /**
     * 通过 Service 获取焦点
     */
    public void requestAudioFocus() {
        // 参数：1.焦点接收监听，2.监听哪种音频类型，3.请求音频焦点的持续时间
        mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * 释放焦点
     */
    public void releaseAudioFocus() {
        // 释放焦点
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    /**
     * 播放
     */
    private void play() {
        control.resume();
    }

    /**
     * 强制关闭
     * @param msg 消息
     */
    private void forceStop(String msg) {
        control.pause(msg);
    }

    /**
     * 是否将会播放：
     */
    private boolean willPlay() {
        return control.isPlaying();
    }

}
