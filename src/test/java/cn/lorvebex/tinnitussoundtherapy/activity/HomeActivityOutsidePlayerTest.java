/*
 * Checks how the home screen's sound-therapy button hands the downloaded audio to an external
 * player app, and what home does while the patient's record is still missing. playFromGuide clicks
 * the music button, waits for the listening-guide popup and taps its play button. With no player
 * installed, an alert reports that none was found. After two player packages are installed through
 * the shadow package manager, the same path starts a view intent whose content URI is then
 * resolved through a hand-built FileProvider.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.OpenableColumns;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.DownloadPopup;
import cn.lorvebex.tinnitussoundtherapy.activity.popup.MusicGuidePopup;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // The popup is shown asynchronously, so the test waits until it is both the latest dialog
        // and showing.
        AppSupport.idleUntil("the guide popup", () -> ShadowDialog.getLatestDialog() instanceof MusicGuidePopup
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_music_guide_play).performClick();
        // Drains the main looper so the work that the play tap posts has run before the caller
        // checks.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void handsTheAudioToTheFirstInstalledPlayer() throws Exception {
        HomeActivity home = AppSupport.signIn("13987654321", "654321");

        playFromGuide(home);
        // The download popup appears before the "no player" alert, so the audio is fetched first
        // and the player is looked up afterwards.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadPopup));
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有找到播放器！", shadowOf(none).getMessage().toString());
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Only the package entries are installed; the asserted target is the second of the two
        // packages listed.
        for (String pkg : new String[]{"com.kugou.android", "com.oppo.music"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(home.getPackageManager()).installPackage(info);
        }
        playFromGuide(home);
        Intent play = AppSupport.nextStarted(home);
        assertEquals("com.oppo.music", play.getPackage());
        assertEquals("audio/*", play.getType());
        assertEquals("S2.wav", play.getData().getLastPathSegment());
        // The read-grant flag lets the receiving app open a content URI that this app owns.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Robolectric does not create the FileProvider on its own; building it from the resolved
        // provider info, meta-data included, is what lets the query below resolve the URI.
        Robolectric.buildContentProvider(FileProvider.class).create(home.getPackageManager()
                .resolveContentProvider(play.getData().getAuthority(), PackageManager.GET_META_DATA));
        try (Cursor audio = home.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(audio.moveToFirst());
            // A standard WAV header is 44 bytes, so a larger size shows the shared file holds
            // sample data as well.
            assertTrue(audio.getLong(audio.getColumnIndex(OpenableColumns.SIZE)) > 44);
        }
    }

    /** 患者资料的回答还没到：个人资料和首诊问卷不打开（页面要用它）；声治疗用 app 里的播放器 */
    @Test
    public void beforeThePatientsRecordArrives() {
        HomeActivity home = AppSupport.signIn("13987654321", "654321");
        // Clearing section01 makes the patient's record look missing after sign-in.
        ConstantUtil.section01 = null;
        home.findViewById(R.id.home_info).performClick();
        home.findViewById(R.id.home_first).performClick();
        AppSupport.idleFor(2000);
        // Neither the profile nor the first-visit questionnaire may open within 2 s, because both
        // screens need the record.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.home_music).performClick();
        // With no record, the music button falls back to the in-app MusicActivity.
        assertEquals(MusicActivity.class.getName(), AppSupport.nextStarted(home).getComponent().getClassName());
    }
}
