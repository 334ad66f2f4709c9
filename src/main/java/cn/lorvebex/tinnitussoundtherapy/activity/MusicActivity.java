/*
 * Runs one listening session for a SchemeSingle passed in the intent. The track is downloaded
 * through DownloadPopup, a volume popup follows, then MusicPlayerManager plays it while the
 * listener fills in total time, progress and start time. Pauses, resumes and returns to the
 * foreground are recorded as breakpoint text in pauseData, partly through String events on the
 * default EventBus handled by onMessageEvent. On completion the times and breakpoints are
 * uploaded, and a confirmation ends the screen with RESULT_OK. playerIsFinished is the shared
 * gate: while it is false, back() refuses to leave.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.music.MusicPlayerListener;
import cn.lorvebex.tinnitussoundtherapy.activity.music.MusicPlayerManager;
import cn.lorvebex.tinnitussoundtherapy.activity.music.MusicPlayerServiceUtil;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.DownloadPopup;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.MusicVolumePopup;
import cn.lorvebex.tinnitussoundtherapy.activity.view.MusicItemsView;
import cn.lorvebex.tinnitussoundtherapy.model.SchemeSingle;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.MusicDataUtil;
import cn.lorvebex.tinnitussoundtherapy.util.MusicTestUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity:播放器界面
 */
public class MusicActivity extends BaseActivity {
    /**
     * Key under which the caller puts the SchemeSingle; onCreate reads it before initView and
     * downloadFile, which both dereference model.
     */
    public static String INTENT_MODEL = "intent_model_scheme_single";
    private SchemeSingle model;

    // 播放组件
    private MusicPlayerManager mMusicManager;
    /**
     * Starts true so the screen can be left before playback begins. playMusic sets it to false and
     * onCompletion or onError sets it back.
     */
    private boolean playerIsFinished = true;  // 播放器是否结束
    /**
     * Shared by the resume prompt in onRestart and the error dialog, so while either is open the
     * other is not shown.
     */
    private boolean isAlertShowing = false;
    // 播放进度相关
    private TextView mTimeCurrent, mTimeTotal;
    /**
     * HH:mm text set by onStart and onCompletion and sent by save(); if onStart never fires the
     * start time stays null.
     */
    private String playTimeStart, playTimeEnd;
    private ProgressBar mProgressBar;
    // 播放监听器
    private final MusicPlayerListener mPlayerListener = new MusicPlayerListener() {
        @Override
        public void onPrepared(long duration) {
            mTimeTotal.setText(MusicTestUtil.formatTime(duration));
        }

        @Override
        public void onStart() {
            // 记录开始时间
            playTimeStart = DateTimeTool.parseString(new Date(), "HH:mm");
        }

        @Override
        public void onPause(String data) {
            updatePauseDataForPause(data);
        }

        @Override
        public void onResume() {
            updatePauseDataForResume();
        }

        @Override
        public void onProgressChange(long duration, long position) {
            setCurrentProgress(position, duration);
        }

        @Override
        public void onCompletion() {
            // 记录结束时间
            playTimeEnd = DateTimeTool.parseString(new Date(), "HH:mm");

            // Only completion triggers the upload; a stop through onError saves nothing.
            save();

            playerIsFinished = true;
        }

        @Override
        public void onError(String info) {
            // 出错后播放器已释放，播放结束
            playerIsFinished = true;
            showError(info);
        }
    };
    // 断点记录
    private String pauseData = "";
    private String tempPauseData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_music);
        // Registered before playback can start so onMessageEvent sees every breakpoint event;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        initMusicAgent();
        initNavigation();

        model = (SchemeSingle) getIntent().getSerializableExtra(INTENT_MODEL);

        initView();

        downloadFile();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(MusicActivity.class.getName(), "============ 返回前台 ================ ");

        // 播放未结束时，返回前台录入断点
        if (!playerIsFinished) {
            // pauseMsg returns a String, so posting it reaches onMessageEvent, which appends a
            // 播放中- entry because playback is still running.
            EventBus.getDefault().post(MusicPlayerServiceUtil.pauseMsg("返回前台"));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 息屏并进入其他程序后返回，如果播放已暂停，提示继续播放
        if (!playerIsFinished && mMusicManager != null && !mMusicManager.isPlaying() && !isAlertShowing) {
            AlertUtil.showMusicForPause(this, new AlertUtil.CallBack() {
                @Override
                public void ok() {
                    mMusicManager.resume();
                    isAlertShowing = false;
                }
            });
            isAlertShowing = true;
        }
    }

    // 始终将任务移至后台
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the manager obtained in initMusicAgent, which onCreate always sets, so it is
        // non-null here.
        mMusicManager.release();
        EventBus.getDefault().unregister(this);
    }

    // 初始化顶部导航栏
    private void initNavigation() {
        setTitle(getString(R.string.home_bottom_music));
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void back() {
        // Leaving is refused while playing. Download failure, dismissal and volume cancel all come
        // through here and finish the screen, because playback has not started yet; the error
        // dialog's close does too, because the error ended playback.
        if (!playerIsFinished) {
            ToastUtil.showMusicPlaying(this);
        } else {
            finish();
        }
    }

    // 初始化界面
    private void initView() {
        mTimeCurrent = findViewById(R.id.music_time_progress);
        mTimeTotal = findViewById(R.id.music_time_total);
        mProgressBar = findViewById(R.id.music_progress);

        MusicItemsView itemsView = findViewById(R.id.music_fact_times);
        itemsView.setData(model);

        TextView remark = findViewById(R.id.music_remark);
        // The count shown is the next session: with getFactTimeCount() at 2 the text reads 第3次.
        remark.setText(String.format("第%d疗程-第%d天-第%d次",
                model.getPeriodNumber(),
                model.getPeriodDay(),
                model.getFactTimeCount() + 1));

        TextView times = findViewById(R.id.music_plan_times);
        times.setText(model.getPlanTimeText());

        TextView periodCount = findViewById(R.id.music_fact_remark);
        periodCount.setText(String.format("第%d疗程-第%d天",
                model.getPeriodNumber(),
                model.getPeriodDay()));
    }

    // 下载文件
    private void downloadFile() {
        // A successful download hands the local file path on to the volume popup, which in turn
        // starts playback.
        DownloadPopup.show(this, model.getUrl(), new DownloadPopup.OnDownloadManagerListener() {
            @Override
            public void success(final String path) {
                popupVolume(path);
            }

            @Override
            public void fail(String msg) {
                AlertDialog.showDialog(MusicActivity.this, msg, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        back();
                    }
                });
            }

            @Override
            public void dismiss() {
                back();
            }
        });
    }

    // 声音调节
    private void popupVolume(final String path) {
        // The ear value from the scheme goes to the popup; its chosen volume and the downloaded
        // path are passed to playMusic.
        MusicVolumePopup.show(this, model.getEar(), new MusicVolumePopup.OnMusicVolumePopupListener() {
            @Override
            public void onPlay(float volume) {
                playMusic(volume, path);
            }

            @Override
            public void onCancel() {
                back();
            }
        });
    }

    /**
     * 播放音乐
     *
     * @param volume 音量
     * @param path   文件路径
     */
    private void playMusic(float volume, final String path) {
        MusicTestUtil.setVolume(this, null, volume);
        mMusicManager.playMusic(path);
        // From here back() refuses to leave until onCompletion or onError sets the flag again.
        playerIsFinished = false;
    }

    // 设置进度条
    private void setCurrentProgress(long current, long total) {
        mTimeCurrent.setText(MusicTestUtil.formatTime(current));
        // Float division keeps fractions: current 30000 of total 120000 gives 0.25 and a progress
        // of 25. A total of 0 yields NaN, so progress 0, when current is 0, and otherwise Infinity
        // cast to Integer.MAX_VALUE.
        int progress = (int) ((float) current / total * 100);
        // The animated overload exists only from API 24, so older devices use the plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(progress, true);
        } else {
            mProgressBar.setProgress(progress);
        }
    }

    // 显示错误
    private void showError(String info) {
        // Skipped while another alert is open; the logging below happens either way.
        if (!isAlertShowing) {
            AlertDialog.showDialog(MusicActivity.this, info, "关闭", new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick() {
                    back();
                    isAlertShowing = false;
                }
            });
            isAlertShowing = true;
        }

        Log.d(MusicActivity.class.getName(), "============ 错误信息：" + info + " ================ ");
    }

    /**
     * 断点数据录入事件
     *
     * @param value 断点时间点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String value) {
        // ThreadMode.MAIN delivers on the UI thread, so appends here and in
        // updatePauseDataForResume do not interleave. Example: empty pauseData and value v during
        // playback give 播放中-v; a later event adds ;播放中-… after it.
        if (value != null) {
            if (pauseData.length() > 0) {
                pauseData += ";";
            }
            if (playerIsFinished) {
                pauseData += "未播放-" + value;
            } else {
                pauseData += "播放中-" + value;
            }
        }
    }

    // 建立播放器代理
    private void initMusicAgent() {
        // The null check makes init run once per activity, binding this activity's listener to the
        // manager from getInstance.
        if (mMusicManager == null) {
            mMusicManager = MusicPlayerManager.getInstance();
            mMusicManager.init(this, mPlayerListener);
        }
    }

    // 更新断点数据
    private void updatePauseDataForPause(String data) {
        // Overwrites rather than appends, so repeated pauses without a resume keep only the last;
        // a pause never followed by a resume is not saved.
        tempPauseData = MusicPlayerServiceUtil.pauseMsg("暂停-" + data);
    }

    // 确认暂停数据
    private void updatePauseDataForResume() {
        // Marks the resume after the pause text and commits the pair as one breakpoint entry.
        tempPauseData += MusicPlayerServiceUtil.pauseMsg("~");

        if (pauseData.length() > 0) {
            pauseData += ";";
        }
        pauseData += tempPauseData;
    }

    // 保存数据
    private void save() {
        // The remark stays null when nothing was recorded, so no breakpoint label is sent.
        String remark = null;
        if (pauseData.length() > 0) {
            remark = "聆听断点：" + pauseData;
        }

        HttpUtil.muiscSaveForAcousticTreatment(MusicActivity.this,
                MusicDataUtil.getDate(MusicActivity.this, DateTimeTool.getCurrentDateString(), playTimeStart, playTimeEnd, remark, null, model.getSelfUuid(), model.getSection03Uuid()),
                new HttpUtil.CallBackNull() {
                    @Override
                    public void success() {
                        // Only the success callback is handled here; after the user confirms,
                        // RESULT_OK tells the caller the session was saved before the screen
                        // closes.
                        AlertUtil.showMusicFinished(MusicActivity.this, new AlertUtil.CallBack() {
                            @Override
                            public void ok() {
                                MusicActivity.this.setResult(RESULT_OK);
                                MusicActivity.this.finish();
                            }
                        });
                    }
                });
    }
}
