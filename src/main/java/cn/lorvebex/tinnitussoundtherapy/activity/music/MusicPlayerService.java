/*
 * Foreground service that owns one MediaPlayer at a time and drives playback, progress reporting,
 * audio focus and the ongoing notification. play leads to playerStart, which releases any
 * unfinished player, sets the source and prepares asynchronously. The prepared callback then
 * records the duration, starts playback, requests focus and begins progress ticks. Pause stops the
 * ticks and usually gives up focus, resume restarts through the same start path, and completion
 * releases the player and reports once. An error releases everything, including the receiver,
 * notification and wake lock. The listener from setListener receives every callback without null
 * checks, so it must be set before playback starts.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * 音乐播放服务
 *
 **/

public class MusicPlayerService extends Service {
    private MediaPlayer mPlayer;
    private MusicPlayerListener listener;
    private MusicAudioFocusManager focusManager;
    private MusicPlayerBroadcastReceiver receiver;
    private MusicNotification notification;
    /**
     * Position and duration in milliseconds. maxTime stays -1 until the first prepare, and
     * currentTime equal to maxTime marks the end for the progress loop.
     */
    private long currentTime;
    private long maxTime = -1;
    /**
     * Starts true and is cleared only in onPrepared, so playerStart releases a player only when
     * one was prepared and has not completed.
     */
    private boolean isFinished = true;
    /**
     * Kept by this class rather than asked of MediaPlayer: set by playerPlay and cleared by pause
     * and release.
     */
    private boolean isPlaying = false;

    // 设置播放器的准备完成后的操作
    private final MediaPlayer.OnPreparedListener mPlsyerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // State is reset before the listener hears the new duration, and onStart follows only
            // after start has been called.
            isFinished = false;
            currentTime = 0;
            maxTime = playerGetDuration();
            listener.onPrepared(maxTime);
            playerPlay();
            listener.onStart();

        }
    };

    // 播放完成后的操作处理
    private final MediaPlayer.OnCompletionListener mPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 已经销毁了
            if(maxTime == -1) {
                return;
            }
            // Pinning currentTime to the end stops the progress loop from rescheduling, and the
            // last update made by stopProgress inside playerRelease shows full progress.
            currentTime = maxTime;
            playerRelease();

            // Completion is reported once per prepare, because isFinished is cleared only in
            // onPrepared.
            if(!isFinished) {
                listener.onCompletion();
                isFinished = true;
            }

        }
    };

    // 播放器发送错误后的操作处理
    private final MediaPlayer.OnErrorListener mPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String whatName;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    whatName = "MEDIA_ERROR_SERVER_DIED";
                    break;

                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    whatName = "what = MEDIA_ERROR_UNKNOWN";
                    break;

                default:
                    whatName = "" + what;
                    break;
            }

            String extraName;
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    extraName = "MEDIA_ERROR_IO";
                    break;

                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    extraName = "MEDIA_ERROR_MALFORMED";
                    break;

                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    extraName = "MEDIA_ERROR_TIMED_OUT";
                    break;

                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    extraName = "MEDIA_ERROR_UNSUPPORTED";
                    break;

                default:
                    extraName = "" + extra;
                    break;
            }
            listener.onError("错误代码：what = " + whatName + "，extra = " + extraName);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            release();

            return true;
        }
    };

    private final MyBinder binder = new MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        MusicPlayerServiceUtil.wakeLockOpen(this);

        initMediaPlayer();
        focusManager = new MusicAudioFocusManager(this, this);

        // 初始化广播
        receiver = new MusicPlayerBroadcastReceiver();
        //动态注册广播，并添加动作
        IntentFilter filter = new IntentFilter();
        // 监听屏幕状态
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // HOME 键
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // 耳机监控
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(receiver, filter);
        // 注册前已连上的蓝牙耳机没有连接广播，按当前状态记下（有线耳机的是粘性广播）
        receiver.bluetoothIsConnected = ((AudioManager) getSystemService(AUDIO_SERVICE)).isBluetoothA2dpOn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(notification == null) {
            // notification is null on the first start and again after release, so startForeground
            // runs in either case.
            startForeground(MusicNotification.NOTIFICATION_ID, (notification = MusicNotification.getMusicNotification(this)).getNotification());
        }

        if (listener != null) {
            if (isPlaying()) {
                // A repeated start command while playing and short of the end restarts playback
                // through playerResume, which requests focus again and calls onResume.
                if(maxTime > -1 && maxTime != currentTime) {
                    playerResume();
                }
            }
        }

        // Service.START_STICKY 表示服务被杀死后由系统重新创建
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 方法返回： 默认 false，Android 官方文档解释：
        //  {@code true} if you would like to have the service's {@link #onRebind}
        //  method later called when new clients bind to it.
        // 当返回 true，onRebind(intent) 将被调用
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release can run twice, from destroy() and from here. Its null checks skip the receiver
        // and notification on the second pass.
        release();
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // 播放时保持 CPU 运行
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // 设置音量
            mPlayer.setVolume(1.0f, 1.0f);
            // 设置是否循环播放（手动才算完成）
            mPlayer.setLooping(false);

            mPlayer.setOnPreparedListener(mPlsyerPreparedListener);
            mPlayer.setOnCompletionListener(mPlayerCompletionListener);
            mPlayer.setOnErrorListener(mPlayerErrorListener);
        }
    }


    /**
     * 设置播放源，失败时释放资源
     * @param url 播放
     */
    private void playerStart(String url) {
        // 换曲时先停下并释放还没放完的（播放中或暂停），新的播放器才能设置播放源
        if (!isFinished) {
            playerRelease();
        }
        initMediaPlayer();
        if (focusManager == null) {
            // 焦点管理随播放器一起释放，再次播放时重建
            focusManager = new MusicAudioFocusManager(this, this);
        }
        try {
            mPlayer.setDataSource(url);
            // The stream type has to be set before preparing to take effect.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once, and playback begins in the prepared callback.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // 处理错误
            listener.onError("错误代码：" + e.getMessage());
            // A source that cannot be set, such as a path that cannot be opened, ends in a full
            // release after the error message.
            release();
        }
    }

    /**
     * 播放语音
     */
    private void playerPlay() {
        mPlayer.start();
        isPlaying = true;
        // The immediate tick reports the position at once, and later ticks land on whole seconds.
        sendProgress(true); // 马上开始更新
        focusManager.requestAudioFocus();
    }

    /**
     * 暂停播放
     * @param msg 暂停原因
     */
    private void playerPause(String msg) {
        // 播放器可能已被释放
        if(mPlayer != null) {
            mPlayer.pause();
        }
        isPlaying = false;
        stopProgress();
        // Focus is given up on every pause but one by a transient loss: abandoning it there would
        // also drop the gain that resumes playback.
        if (!focusManager.isPausedByFocusLossTransient) {
            focusManager.releaseAudioFocus();
        }
        listener.onPause(msg);

    }

    /**
     * 恢复播放
     */
    private void playerResume() {
        // 播放器可能已被释放（播放结束或出错）
        if (mPlayer == null) {
            return;
        }
        // Goes through playerPlay so that focus given up by the pause is requested again.
        playerPlay();
        listener.onResume();
    }

    /**
     * 释放播放资源，播放结束后调用
     */
    private void playerRelease() {
        // 释放播放器
        if (mPlayer != null) {
            // Only a playing player is stopped first, and release frees it in whatever state it
            // is.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
            isPlaying = false;
            stopProgress();
            if (focusManager != null) {
                focusManager.releaseAudioFocus();
                focusManager = null;
            }


            Log.d(MusicPlayerService.class.getName(), "===================== 播放停止-释放资源 ========================");
            // Posted on every actual release, including completion, a switch to a new source and
            // errors.
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("停止"));
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        playerRelease();

        if (receiver != null) {
            // The receiver is registered only in onCreate, so after this the service stops
            // reacting to screen and headset broadcasts until it is recreated.
            unregisterReceiver(receiver);
            receiver = null;
        }
       if (notification != null) {
           notification.onCancelMusicNotifi();
           notification = null;
           // Passing true also removes the notification.
           stopForeground(true); // 关闭前台服务
       }

        MusicPlayerServiceUtil.wakeLockClose();
    }

    /**
     * 获取音频时长
     */
    private long playerGetDuration() {
        if (mPlayer == null) {
            return -1;
        }
        return mPlayer.getDuration();
    }

    /**
     * 获取当前位置
     */
    private long playerGetCurrentPosition() {
       // No null check here, so the progress runnable checks mPlayer before calling it.
       return mPlayer.getCurrentPosition();
    }

    /**
     * 设置监听器，以方便调用类接收消息
     */
    public void setListener(MusicPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 播放语音
     */
    public void play(String url) {
        playerStart(url);
    }

    /**
     * 暂停前台播放
     */
    public void pause(String msg) {
        playerPause(msg);
    }

    /**
     * 恢复语音
     */
    public void resume() {
        playerResume();
    }

    /**
     * 获取是否在播放
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 销毁
     */
    public void destroy() {
        release();
    }

    /**
     * 进度更新
     */
    private Handler progressHandler;
    private Runnable progressRunnable;

    /**
     * 发送信息
     */
    public void sendProgress(boolean immediate) {
        if (progressHandler == null) {
            // Handler() binds to the looper of the thread that first calls this.
            progressHandler = new Handler();
        }

        if(progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mPlayer != null) {
                        // Once completion has pinned currentTime to maxTime, the position is no
                        // longer read.
                        if(currentTime != maxTime) {
                            currentTime = playerGetCurrentPosition();
                        }
                    }
                    // 更新进度
                    updateProgressUI();
                    // Reschedules only while playing and short of the end, and stopProgress
                    // removes any pending tick.
                    if (isPlaying() && currentTime != maxTime) {
                        // 更新进度
                        sendProgress(false);
                    }
                }
            };
        }

        if (immediate) {
            // 马上发送
            progressHandler.post(progressRunnable);
        } else {
            // 对齐到下一个整秒
            long curTime = SystemClock.uptimeMillis();
            // Example: at uptime 12345 the next tick is 12345 + (1000 - 345) = 13000. At exactly
            // 12000 it is 13000, a full second later.
            long time = curTime + (1000 - curTime % 1000);
            progressHandler.postAtTime(progressRunnable, time);
        }
    }

    /**
     * 发送进度条
     */
    private void updateProgressUI() {
        // Arguments go total first, matching onProgressChange(totalTime, currentTime).
        listener.onProgressChange(maxTime, currentTime);
        // 出错释放后通知已关闭，再次播放时只更新界面
        if (notification != null) {
            notification.upDataNotifacation(maxTime, currentTime);
        }
    }

    /**
     * 取消发送进度
     */
    private void stopProgress() {
        if (progressHandler != null && progressRunnable != null) {
            // One last update before removal, so the display shows the position at the pause or
            // stop.
            updateProgressUI();
            progressHandler.removeCallbacks(progressRunnable);
        }
        // Cleared so the next sendProgress builds a fresh handler and runnable.
        progressRunnable = null;
        progressHandler = null;
    }
}
