package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.DownloadPopup;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.MusicGuidePopup;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityOutsidePlayerTest {

    @Before
    public void setUp() {
        AppSupport.serve();
    }

    /** 首页声治疗按钮：下载，聆听指导，点“播放” */
    private static void playFromGuide(HomeActivity home) {
        home.findViewById(R.id.home_music).performClick();
        AppSupport.idleUntil("the guide popup", () -> ShadowDialog.getLatestDialog() instanceof MusicGuidePopup
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_music_guide_play).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void handsTheAudioToTheFirstInstalledPlayer() {
        HomeActivity home = AppSupport.signIn("13987654321", "654321");

        playFromGuide(home);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadPopup));
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有找到播放器！", shadowOf(none).getMessage().toString());
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        for (String pkg : new String[]{"com.kugou.android", "com.oppo.music"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(home.getPackageManager()).installPackage(info);
        }
        playFromGuide(home);
        Intent play = AppSupport.nextStarted(home);
        assertEquals("com.oppo.music", play.getPackage());
        assertEquals("audio/*", play.getType());
        File audio = new File(play.getData().getPath());
        assertEquals("S2.wav", audio.getName());
        assertTrue(audio.length() > 44);
    }
}
