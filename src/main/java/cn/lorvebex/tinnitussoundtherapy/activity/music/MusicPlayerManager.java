/*
 * Singleton front end that starts the music service in the foreground, binds to it, and forwards
 * play, resume and playing queries to the bound instance. init stores the context and listener and
 * runs initService, which builds the connection and intent once, starts the service and binds. The
 * listener reaches the service only when onServiceConnected hands it over. Until that callback
 * runs, mService is null, so isPlaying returns false and resume does nothing.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

/**
 * 音乐播放管理器
 */
public class MusicPlayerManager {
    private Context mContext = null;
    private static MusicPlayerManager instance;

    private MusicPlayerService mService;
    private ServiceConnection mServiceConnection;
    private Intent mServiceIntent;
    private MusicPlayerListener mListener;

    public static MusicPlayerManager getInstance() {
        if (instance == null) {
            synchronized (MusicPlayerManager.class) {
                if (instance == null) {
                    instance = new MusicPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again keeps an existing connection and intent, so the service is not started
     * again, but a new bind is made.
     */
    public void init(Context context, MusicPlayerListener listener) {
        mContext = context;
        mListener = listener;
        initService();
    }

    /**
     * 释放资源
     */
    public void release() {
        // A started and bound service keeps running until it is both stopped and unbound. destroy
        // then releases the player directly on the instance still held.
        if (mServiceIntent != null) {
            mContext.stopService(mServiceIntent);
        }

        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
        }

        if (mService != null) {
            mService.destroy();
        }

        // Clearing these lets a later init build a new connection and intent and start the service
        // again.
        mServiceConnection = null;
        mServiceIntent = null;
        mService = null;
    }


    /**
     * 是否在播放，没有播放或者 service 没启动都返回 false
     */
    public boolean isPlaying() {
        if (mService == null) {
            return false;
        }

        return mService.isPlaying();
    }

    /**
     * 开始播放（暂停后调用可以恢复）
     */
    public void resume() {
        if (mService != null) {
            mService.resume();
        }
    }

    /**
     * 播放语音
     *
     * @param fileName 语音文件路径
     */
    public void playMusic(String fileName) {
        // Unlike the other methods this has no null check, so the connection must already have
        // been made.
        mService.play(fileName);
    }

    /**
     * 引入 Service
     */
    private void initService() {
        // instance the Connection，fulfill the callbacks
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {

                // 连接成功的回调
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast holds because the service runs in this process and its onBind
                    // returns its MyBinder.
                    MusicPlayerService.MyBinder binder = (MusicPlayerService.MyBinder) service;
                    mService = binder.getService();
                    mService.setListener(mListener);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // mService is left pointing at the old instance here.
                    mListener.onError("播放器断开链接！");
                }
            };
        }

        // instance Intent
        if (mServiceIntent == null) {
            // setPackage ties the action to this app, which Android requires for starting and
            // binding services by intent.
            mServiceIntent = new Intent("cn.lorvebex.tinnitussoundtherapy.service.music");
            mServiceIntent.setPackage(mContext.getPackageName());
            // 开启服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service started this way must call startForeground soon after, which the
                // service does in onStartCommand.
                mContext.startForegroundService(mServiceIntent);
            } else {
                mContext.startService(mServiceIntent);
            }
        }

        // 绑定服务，失败时再尝试一次
        if (!mContext.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            // The result of the second attempt is not checked.
            mContext.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
