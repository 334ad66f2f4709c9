package cn.lorvebex.tinnitussoundtherapy.activity.music;

/**
 * 播放器的监听器
 *
 */
public interface MusicPlayerListener {

    /**
     * 开始准备
     */
    void onPrepared(long totalTime);

    /**
     * 开始播放
     */
    void onStart();

    /**
     * 播放完成
     */
    void onCompletion();

    /**
     * 播放失败
     *
     * @param msg 错误原因
     */
    void onError(String msg);

    /**
     * 播放暂停
     * @param msg 原因
     */
    void onPause(String msg);

    /**
     * 播放恢复
     */
    void onResume();

    /**
     * 播放进度改变
     */
    void onProgressChange(long totalTime, long currentTime);
}
