/*
 * Builds and updates the single ongoing notification that keeps the music service in the
 * foreground, using a custom RemoteViews layout with a time label and a progress bar. The instance
 * is created once through getMusicNotification, which sets up the channel on Android O and later
 * and a builder that is kept for reuse. The service passes getNotification's result to
 * startForeground. It then calls upDataNotifacation on each progress tick, which edits the same
 * RemoteViews and re-posts under NOTIFICATION_ID so the foreground notification is replaced rather
 * than a new one added.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.MusicActivity;
import cn.lorvebex.tinnitussoundtherapy.util.MusicTestUtil;

/**
 * 媒体播放通知栏
 */
public class MusicNotification {

    /**
     * Shared with the service's startForeground call, so notify and cancel here act on the
     * foreground notification itself.
     */
    public static final int NOTIFICATION_ID = 4627;
    private static MusicNotification notifyInstance;
    private final RemoteViews remoteViews;
    private final String notificationChannelId;
    private NotificationManager manager = null;
    private Notification.Builder builder;

    // 构造方法
    private MusicNotification(Context context) {
        // One RemoteViews is kept for the instance's life. Updates change it in place, and the
        // builder, which holds it through setContent, picks up the changes on the next build.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_custom_button);
        // 唯一的通知通道的Id
        notificationChannelId = context.getPackageName();
        onCreateMusicNotifi(context);
    }

    public static MusicNotification getMusicNotification(Context context) {
        if (notifyInstance == null) {
            synchronized (MusicNotification.class) {
                notifyInstance = new MusicNotification(context);
            }
        }
        return notifyInstance;
    }

    /**
     * 创建通知通道
     */
    private void onCreateMusicNotifi(Context context) {
        // 1.创建一个通知管理，用来管理NotificationChannel
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 2.通知操作，点击跳转
        // 3.判断安卓系统的版本是否高于O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder is tied to the channel id, and the channel is created
            // with low importance and no lights, vibration or sound before anything is posted on
            // it.
            builder = new Notification.Builder(context, notificationChannelId);

            // 第三个参数是显示级别，
            NotificationChannel channel = new NotificationChannel(notificationChannelId, context.getPackageName(), NotificationManager.IMPORTANCE_LOW);
            // 禁止呼吸灯
            channel.enableLights(false);
            // 禁止震动
            channel.enableVibration(false);
            // 静音
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        } else {
            // 创建一个通知
            builder = new Notification.Builder(context);
        }

        // 设置 动作
        Intent intent = new Intent(context, MusicActivity.class);
        intent.setPackage(null);
        // 在新任务中启动，必要时重置任务栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT makes a repeated creation with request code 100 reuse the existing
        // pending intent and replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                // 设置在锁屏界面显示
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true) // 不允许驳回，用户手动点击无法删除
                .setSound(null) // 设置静音
                .setOnlyAlertOnce(true)
                .setAutoCancel(false); // 点击后不自动取消
    }


    /**
     * 获取通知
     */
    public Notification getNotification() {
        // The same builder is built again on every call, so each notification carries the current
        // RemoteViews content.
        Notification notification = builder.build();
        // Plain assignment discards whatever flags build() set, and the ongoing and foreground
        // flags are then added back by OR.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    /**
     * 取消通知
     */
    public void onCancelMusicNotifi() {
        if(manager == null) {
            return;
        }
        manager.cancel(NOTIFICATION_ID);
    }


    public void upDataNotifacation(long totalTime, long currentTime) {
        if(remoteViews == null) {
            return;
        }

        remoteViews.setTextViewText(R.id.custom_music_time, MusicTestUtil.formatTime(currentTime) + "/" + MusicTestUtil.formatTime(totalTime));
        // Percent of total: 30000 ms of 120000 ms gives 0.25 * 100 = 25 on a bar whose maximum is
        // 100.
        remoteViews.setProgressBar(R.id.custom_music_progress, 100, (int) ((currentTime * 1.0 / (totalTime * 1.0) * 100)), false);
        // Re-posting under the same id replaces the visible notification, and setOnlyAlertOnce
        // keeps these repeated updates silent.
        manager.notify(NOTIFICATION_ID, getNotification());
    }

}
