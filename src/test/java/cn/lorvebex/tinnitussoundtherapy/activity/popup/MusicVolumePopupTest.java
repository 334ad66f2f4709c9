/*
 * Robolectric test that shows MusicVolumePopup once for each ear label and checks that only the
 * matching radio button is checked. On the last popup it moves the seek bar, checks the shown
 * value, presses play, and checks the stream step that MusicTestUtil.setVolume sets from the
 * volume handed to onPlay.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.util.MusicTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicVolumePopupTest {

    @Test
    public void marksTheSchemesEarAndPlaysAtTheChosenVolumeStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] ears = {"左耳", "右耳", "双耳"};
        int[] buttons = {R.id.popup_music_volume_left, R.id.popup_music_volume_right, R.id.popup_music_volume_all};
        // A one-element array lets the anonymous listener hand the played volume back to the test.
        float[] played = new float[1];
        for (String ear : ears) {
            MusicVolumePopup.show(activity, ear, new MusicVolumePopup.OnMusicVolumePopupListener() {
                public void onCancel() {}
                public void onPlay(float volume) { played[0] = volume; }
            });
            Dialog popup = ShadowDialog.getLatestDialog();
            for (int i = 0; i < ears.length; i++) {
                // The message names the shown ear and the button under test.
                assertEquals(ear + " " + ears[i], ears[i].equals(ear), ((RadioButton) popup.findViewById(buttons[i])).isChecked());
            }
        }

        // 15 级音量：40% 落在第 6 级，50% 落在第 7 级
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView value = popup.findViewById(R.id.popup_music_volume_value);
        assertEquals("40", value.getText().toString());
        ((SeekBar) popup.findViewById(R.id.popup_music_volume_seekbar)).setProgress(50);
        // Progress 50 lands on step 7 of 15, and 7 / 15 is 46.7 percent, shown as 46; the initial
        // 40 is exactly step 6.
        assertEquals("46", value.getText().toString());
        popup.findViewById(R.id.popup_music_volume_play).performClick();
        MusicTestUtil.setVolume(activity, null, played[0]);
        assertEquals(7, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
