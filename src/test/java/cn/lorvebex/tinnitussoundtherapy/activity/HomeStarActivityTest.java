/*
 * Builds HomeStarActivity straight from an intent that carries a date and a Scheme parsed from
 * inline JSON, with no sign-in or server. The test checks that the listens recorded on that date
 * are listed, that the picker is cancelled through its return button, and that a late start time
 * makes the end time wrap past midnight. Picker results reach the star screen only after
 * AppSupport.returnResult passes back the window's result.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.widget.TimePicker;

import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Scheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The end time: start plus the audio's minutes, across midnight; a cancelled picker changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class HomeStarActivityTest {

    @Test
    public void endTimeFollowsStart() {
        // fileTime 45 is the audio's length in minutes; the one sts2 entry, for the date opened,
        // holds two recorded start/end pairs.
        Scheme scheme = Scheme.toBean("{\"dateStart\":\"2020-02-01\",\"dateEnd\":\"2020-02-29\",\"fileTime\":45,\"sts2\":["
                + "{\"sts2_1\":\"2020-02-04\",\"sts2_2\":[{\"sts2_2_1\":\"08:30\",\"sts2_2_2\":\"09:15\"},{\"sts2_2_1\":\"20:00\",\"sts2_2_2\":\"20:45\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeStarActivity.class)
                .putExtra(HomeStarActivity.INTENT_DATE, "2020-02-04").putExtra(HomeStarActivity.INTENT_MODEL, scheme);
        HomeStarActivity star = Robolectric.buildActivity(HomeStarActivity.class, intent).setup().get();
        // Each pair is shown as start~end, one per line, in stored order.
        assertEquals("08:30~09:15\n20:00~20:45", AppSupport.text(star, R.id.home_start_times));

        star.findViewById(R.id.home_star_time_start).performClick();
        TimePickerWindow window = AppSupport.open(star, TimePickerWindow.class);
        window.findViewById(R.id.window_bottom_return).performClick();
        AppSupport.returnResult(star, window);
        // A cancelled picker leaves the start time empty.
        assertEquals("", AppSupport.text(star, R.id.home_star_time_start));

        star.findViewById(R.id.home_star_time_start).performClick();
        window = AppSupport.open(star, TimePickerWindow.class);
        TimePicker picker = window.findViewById(R.id.time_picker);
        AppSupport.idleUntil("the picker set up", picker::is24HourView);
        picker.setHour(23);
        picker.setMinute(30);
        window.findViewById(R.id.window_bottom_forward).performClick();
        AppSupport.returnResult(star, window);
        assertEquals("23:30", AppSupport.text(star, R.id.home_star_time_start));
        // 23:30 plus 45 minutes is 24:15, which is shown as 00:15.
        assertEquals("00:15", AppSupport.text(star, R.id.home_star_time_end));
    }
}
