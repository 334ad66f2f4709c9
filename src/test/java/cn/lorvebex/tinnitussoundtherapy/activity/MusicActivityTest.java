/*
 * Checks the in-app player screen together with its bound MusicPlayerService. musicService builds
 * the service by hand, registers it for the action-based bind, and gives ShadowMediaPlayer a 2 s
 * length for the cached audio file, so playback ends once the main looper is idled past that. The
 * service must be prepared before the screen is set up; after setup, each test delivers the start
 * command that the screen requested. Tests go from home or open the screen directly with a
 * SchemeSingle, then pass through the download and volume popups, playback, broadcasts and audio
 * focus. savedRemark reads back the breakpoint remark stored with today's last listen.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.music.MusicPlayerService;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.DownloadPopup;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.MusicVolumePopup;
import cn.lorvebex.tinnitussoundtherapy.model.SchemeSingle;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * The screen starts and binds the service by this action, so the registered intent must carry
     * the same action and package.
     */
    private static final String MUSIC = "cn.lorvebex.tinnitussoundtherapy.service.music";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppSupport.serve();
    }

    /** 系统的那部分：按动作绑定的播放服务（解绑时不报断开，和真机一样），和下载好的音频（2 秒） */
    private ServiceController<MusicPlayerService> musicService(String audio) {
        // With this off, unbinding does not call onServiceDisconnected, so destroying the screen
        // does not look like a service crash.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent intent = new Intent(MUSIC).setPackage(app.getPackageName());
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class, intent).create();
        // Any bind with this intent receives the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicPlayerService.class), service.get().onBind(intent));
        // Registers a 2000 ms length, with no preparation delay, for the file path under the cache
        // directory, so the player can open the downloaded audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), audio).getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        return service;
    }

    /** 日历上点亮的星 */
    private static int stars(HomeActivity home) {
        GridView grid = home.findViewById(R.id.calendar_day);
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Goes through the adapter for every position, so cells that are not laid out also
            // count; visibility is ignored here.
            View cell = grid.getAdapter().getView(i, null, grid);
            for (int id : new int[]{R.id.calendar_day_star1, R.id.calendar_day_star2, R.id.calendar_day_star3}) {
                if (shadowOf(cell.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.icon_star_sel) count++;
            }
        }
        return count;
    }

    private static AlertDialog alert(String message) {
        // The message must match exactly, so an earlier alert that is still showing does not end
        // the wait.
        AppSupport.idleUntil("the alert " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listensThroughTheMusicServiceAndSavesTheListen() {
        ServiceController<MusicPlayerService> service = musicService("S1.wav");
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        // Waits for the seeded stars, so the count taken before the listen is complete.
        AppSupport.idleUntil("the calendar", () -> stars(home) > 0);
        int before = stars(home);

        // 首诊问卷没做完：提示，选“听音乐”
        home.findViewById(R.id.home_music).performClick();
        // The negative button chooses listening over filling in the questionnaire.
        alert("您有未完成的问卷，是否去填写？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Robolectric only records the intent home started, so the screen is built from that
        // intent here.
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class, AppSupport.nextStarted(home)).setup();
        MusicActivity music = screen.get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MUSIC, started.getAction());
        // Delivers the start command the screen requested, so the service begins running.
        service.withIntent(started).startCommand(0, 1);

        assertEquals("第1疗程-第11天-第1次", ((TextView) music.findViewById(R.id.music_remark)).getText().toString());
        Dialog download = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DownloadPopup).findFirst().get();

        // 下载完，音量弹框按方案的耳别选中
        AppSupport.idleUntil("the download", () -> !download.isShowing());
        Dialog volume = ShadowDialog.getLatestDialog();
        // If some other alert appears instead, its message becomes the failure text.
        assertTrue(volume instanceof AlertDialog ? shadowOf((AlertDialog) volume).getMessage().toString() : "", volume instanceof MusicVolumePopup);
        assertEquals("100%", ((TextView) download.findViewById(R.id.popup_download_value)).getText().toString());
        // The scheme's ear setting selects the "all" option in the volume popup.
        assertTrue(((RadioButton) volume.findViewById(R.id.popup_music_volume_all)).isChecked());
        volume.findViewById(R.id.popup_music_volume_play).performClick();
        shadowOf(getMainLooper()).idle();
        // The 2000 ms length is shown as mm:ss.
        assertEquals("00:02", ((TextView) music.findViewById(R.id.music_time_total)).getText().toString());

        // 播放中不能离开；锁屏记为断点
        music.findViewById(R.id.navigation_back).performClick();
        assertEquals("正在聆听......", ShadowToast.getTextOfLatestToast());
        // Turning the screen off during playback should be logged as a breakpoint, which the last
        // assertion of this test checks.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        // 播完：进度走满、保存、提示完成，首页多一颗星
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", ((TextView) music.findViewById(R.id.music_time_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) music.findViewById(R.id.music_progress)).getProgress());
        alert("恭喜您，已完成聆听！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(music.isFinishing());
        AppSupport.returnResult(home, music);
        // The result is handed back before the screen is destroyed, so home fetches again and
        // shows the new star.
        screen.destroy();
        AppSupport.idleUntil("one more star", () -> stars(home) == before + 1);
        assertTrue(savedRemark(home).startsWith("聆听断点：播放中-锁屏"));
    }

    /** 今天最后一次聆听存下的备注（断点） */
    private static String savedRemark(Context context) {
        // A one-element array lets the callback store its result, which the polling below then
        // reads.
        Object[] saved = new Object[1];
        // factTimes(new Date()) returns today's listens as maps, oldest first; the last one is the
        // newest listen, and its sts2_2_6 entry is the remark.
        HttpUtil.schemeGetCalender(context, new Date(), list -> saved[0] = list.get(0).factTimes(new Date()));
        AppSupport.idleUntil("the saved listen", () -> saved[0] != null);
        List<Map<String, Object>> listens = (List<Map<String, Object>>) saved[0];
        return (String) listens.get(listens.size() - 1).get("sts2_2_6");
    }

    /** 直接打开播放页（计划 selfUuid 的音频） */
    private ActivityController<MusicActivity> music(String selfUuid) {
        Map<String, Object> single = new HashMap<>();
        single.put("selfUuid", selfUuid);
        single.put("url", "https://api.service.example/v1/files/audio/" + selfUuid + ".wav");
        single.put("ear", "双耳");
        // planTimeCount 3 gives three rows; the single entry in factTimes makes this the second
        // listen today.
        single.put("planTimeCount", 3);
        single.put("factTimes", List.of("08:30~08:31"));
        Intent intent = new Intent(app, MusicActivity.class).putExtra(MusicActivity.INTENT_MODEL, SchemeSingle.toBean(single));
        return Robolectric.buildActivity(MusicActivity.class, intent);
    }

    @Test
    public void unfinishedQuestionnaireLeadsToTheFirstVisit() {
        musicService("S1.wav");
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        home.findViewById(R.id.home_music).performClick();
        alert("您有未完成的问卷，是否去填写？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = AppSupport.nextStarted(home);
        assertEquals(QuestionListActivity.class.getName(), next.getComponent().getClassName());
        // Without the section 03 extra, the questionnaire opens at the first visit.
        assertFalse(next.hasExtra(QuestionListActivity.INTENT_MODEL_SECTION03));
    }

    @Test
    public void leavesWhenTheDownloadFailsOrAPopupIsCancelled() {
        musicService("S1.wav");
        // 下载失败：说明原因，关掉就离开
        ActivityController<MusicActivity> missing = music("S9").setup();
        alert("下载失败！\n错误代码：404").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(missing.get().isFinishing());
        missing.destroy();

        // 取消下载（只建到 onCreate：下载的回答还在路上）
        ActivityController<MusicActivity> download = music("S1").create();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_download_cancel).performClick();
        assertTrue(download.get().isFinishing());
        AppSupport.idleFor(500);
        // The download popup is still the latest dialog after 500 ms, so the late reply opened no
        // volume popup for the closing screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadPopup);
        download.destroy();

        // 取消音量弹框
        ActivityController<MusicActivity> volume = music("S1").setup();
        AppSupport.idleUntil("the volume popup", () -> ShadowDialog.getLatestDialog() instanceof MusicVolumePopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_music_volume_cancel).performClick();
        assertTrue(volume.get().isFinishing());
        volume.destroy();
    }

    @Test
    public void closingThePlayerErrorLeavesTheScreen() {
        ServiceController<MusicPlayerService> service = musicService("S1.wav");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        // The player reports an I/O error 500 ms into the 2 s track.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), "S1.wav").getPath()), info);
        ActivityController<MusicActivity> screen = music("S1").setup();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        AppSupport.idleUntil("the volume popup", () -> ShadowDialog.getLatestDialog() instanceof MusicVolumePopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_music_volume_play).performClick();
        // One second is enough to pass the scheduled error.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The "what =" label appears twice, exactly as the screen writes the message.
        alert("错误代码：what = what = MEDIA_ERROR_UNKNOWN，extra = MEDIA_ERROR_IO").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void logsBreakpointsIntoTheSavedListen() {
        ServiceController<MusicPlayerService> service = musicService("S1.wav");
        AppSupport.signIn("13812345678", "123456");
        ActivityController<MusicActivity> screen = music("S1").setup();
        // 今天已听过一次：这是第 2 次；每次计划一行，已听的标出来
        assertTrue(((TextView) screen.get().findViewById(R.id.music_remark)).getText().toString().endsWith("-第2次"));
        ViewGroup rows = screen.get().findViewById(R.id.music_fact_times);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Only the first row has a recorded time and shows the pause icon; the other rows are
            // empty and show play.
            assertEquals(i == 0 ? "08:30~08:31" : "", ((TextView) rows.getChildAt(i).findViewById(R.id.music_item_time)).getText().toString());
            assertEquals(i == 0 ? R.drawable.icon_pause : R.drawable.icon_play,
                    shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.music_item_play)).getDrawable()).getCreatedFromResId());
        }
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Screen on before playback starts is logged as a "not playing" breakpoint.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppSupport.idleUntil("the volume popup", () -> ShadowDialog.getLatestDialog() instanceof MusicVolumePopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_music_volume_play).performClick();
        shadowOf(getMainLooper()).idle();

        // 来电：暂停，挂断后接着放；这一段记成“暂停-原因时间~恢复时间”
        AudioManager audio = (AudioManager) service.get().getSystemService(Context.AUDIO_SERVICE);
        // The listener from the service's last focus request stands in for the system's focus
        // changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss, for example an incoming call, pauses playback; regaining focus resumes
        // it, and the pause is logged as one span from loss to gain.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // 3 s covers the rest of the 2 s track, including the paused time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        alert("恭喜您，已完成聆听！");
        String time = "\\d\\d:\\d\\d:\\d\\d";
        String remark = savedRemark(app);
        // Breakpoints are joined with ';', each one a state, a reason and an hh:mm:ss time, and
        // the pause carries both its start and end times.
        assertTrue(remark, remark.matches("聆听断点：未播放-亮屏" + time + ";暂停-短暂丢失焦点，如来电" + time + "~" + time + ";播放中-停止" + time));
        screen.destroy();
    }
}
