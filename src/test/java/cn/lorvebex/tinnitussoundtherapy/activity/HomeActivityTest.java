/*
 * Checks the home screen after sign-in: the patient header, the unread badge, the update offer,
 * and the month calendar with its scheme band and listen stars. The showsMonth helper waits until
 * the grid shows the requested month, then checks every day of it against the seeded data. The
 * helpers position and cell map a date to its grid cell, assuming the week starts on Sunday, and
 * stars counts the selected stars in a cell. Calendar navigation uses AppSupport.fling; listens
 * are recorded through HomeStarActivity and its time picker window.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;

import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ClinicServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home as MainActivity opens it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Captured once for the class, so labels, scheme range, seeded listens and age all use the
     * same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void setUp() {
        AppSupport.serve();
    }

    /** Header, this month's calendar, flings to the next and previous month, badge, update offered. */
    @Test
    public void showsPatientCalendarBadgeAndUpdate() {
        // The version is published before sign-in so that home's update check sees a version other
        // than the one running.
        ClinicServer.publishVersion("1000000004", 20210318, "1.0.02");
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        AppSupport.idleUntil("the header", () -> AppSupport.text(home, R.id.home_name).equals("张三"));
        assertEquals("110101198005120011", AppSupport.text(home, R.id.home_id));
        assertEquals("男", AppSupport.text(home, R.id.home_gender));
        // Age is the number of whole years from birth to today, so on the day before the birthday
        // it is one less than the difference of the years.
        assertEquals("" + Period.between(LocalDate.of(1980, 5, 12), TODAY).getYears(), AppSupport.text(home, R.id.home_age));
        assertEquals("1980-05-12", AppSupport.text(home, R.id.home_birthday));
        AppSupport.idleUntil("the unread badge", () -> home.findViewById(R.id.home_biofeedback_msg).getVisibility() == View.VISIBLE);

        AppSupport.idleUntil("the update alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 V1.0.02，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Accepting the update must start a VIEW intent for the published version's package.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent download = AppSupport.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://version.service.example/versions/1000000004/app.apk", download.getDataString());

        YearMonth month = YearMonth.now();
        showsMonth(home, month);
        // A fling from 0.9 to 0.1 of the width moves forward one month; the reverse fling moves
        // back one month.
        AppSupport.fling(home, 0.9f, 0.1f);
        showsMonth(home, month.plusMonths(1));
        AppSupport.fling(home, 0.1f, 0.9f);
        showsMonth(home, month);
        AppSupport.fling(home, 0.1f, 0.9f);
        showsMonth(home, month.minusMonths(1));
    }

    /** A day with fewer than three listens, no start time, pick one, end follows, save, one more star. */
    @Test
    public void recordsListenForCalendarDay() {
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        showsMonth(home, YearMonth.now());
        cell(home, TODAY).findViewById(R.id.calendar_day_bg).performClick();
        HomeStarActivity star = AppSupport.open(home, HomeStarActivity.class);
        assertEquals(TODAY.toString(), AppSupport.text(star, R.id.home_star_date));
        // Nothing has been recorded for today yet, so the list of times is empty.
        assertEquals("", AppSupport.text(star, R.id.home_start_times));
        star.findViewById(R.id.home_start_button).performClick();
        assertEquals("请选择开始时间!", ShadowToast.getTextOfLatestToast());

        star.findViewById(R.id.home_star_time_start).performClick();
        TimePickerWindow window = AppSupport.open(star, TimePickerWindow.class);
        TimePicker picker = window.findViewById(R.id.time_picker);
        // Waits until the window has finished setting up its picker, so the hour and minute set
        // next are the ones read back.
        AppSupport.idleUntil("the picker set up", picker::is24HourView);
        picker.setHour(8);
        picker.setMinute(30);
        window.findViewById(R.id.window_bottom_forward).performClick();
        AppSupport.returnResult(star, window);
        assertEquals("08:30", AppSupport.text(star, R.id.home_star_time_start));
        // The end time is the start plus the audio's length, here one minute, so 08:30 becomes
        // 08:31.
        assertEquals("08:31", AppSupport.text(star, R.id.home_star_time_end));

        star.findViewById(R.id.home_start_button).performClick();
        assertEquals("聆听日期：" + TODAY + "\n聆听时间：08:30～08:31", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        AppSupport.idleUntil("the saved alert", () -> "恭喜您，已完成聆听！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Only after the star screen's result is handed back does home fetch the month again and
        // show the new star.
        AppSupport.returnResult(home, star);
        AppSupport.idleUntil("one star today", () -> stars(cell(home, TODAY)) == 1);

        cell(home, TODAY).findViewById(R.id.calendar_day_bg).performClick();
        // The stored listen is listed as a start~end range with an ASCII tilde, not the wide tilde
        // used in the confirmation alert.
        assertEquals("08:30~08:31", AppSupport.text(AppSupport.open(home, HomeStarActivity.class), R.id.home_start_times));
    }

    /** Out two months and back before any answer is in: the answers of the months passed over are not drawn. */
    @Test
    public void answersOfMonthsPassedOverAreNotDrawn() {
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        showsMonth(home, YearMonth.now());
        // Two flings forward and two back return to the current month before any month's answer
        // has arrived.
        AppSupport.fling(home, 0.9f, 0.1f);
        AppSupport.fling(home, 0.9f, 0.1f);
        AppSupport.fling(home, 0.1f, 0.9f);
        AppSupport.fling(home, 0.1f, 0.9f);
        GridView grid = home.findViewById(R.id.calendar_day);
        // The scheme band for today must stay visible at every change to the grid, so a late
        // answer for a month that was passed over never replaces the current month's cells.
        AppSupport.holdsAtEachChange(grid, "today's scheme band",
                () -> grid.getAdapter().getView(position(TODAY), null, grid).findViewById(R.id.calendar_day_bg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void hearingTestIsInDevelopment() {
        HomeActivity home = AppSupport.signIn("13812345678", "123456");
        home.findViewById(R.id.home_test).performClick();
        // The hearing-test entry only shows a toast; it does not open a screen.
        assertEquals("开发中，敬请期待......", ShadowToast.getTextOfLatestToast());
    }

    /** No unread message hides the badge; the running version itself is not offered. */
    @Test
    public void nothingToOffer() {
        HomeActivity home = AppSupport.signIn("13987654321", "654321");
        // A fixed 3 s gives the unread check and the version check time to answer before their
        // absence is asserted.
        AppSupport.idleFor(3000);
        assertEquals(View.GONE, home.findViewById(R.id.home_biofeedback_msg).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The month shown, fetched anew: S1's days (today-10 .. today+20) marked, a star per seeded listen up to today. */
    private static void showsMonth(HomeActivity home, YearMonth month) {
        // Matching both the first and last day labels proves the grid shows this month with the
        // right start offset and length.
        AppSupport.idleUntil("the calendar of " + month, () -> label(month.atDay(1)).equals(text(cell(home, month.atDay(1))))
                && label(month.atEndOfMonth()).equals(text(cell(home, month.atEndOfMonth()))));
        assertEquals("" + month.getYear(), AppSupport.text(home, R.id.calendar_now_year));
        assertEquals(String.format("%02d", month.getMonthValue()), AppSupport.text(home, R.id.calendar_now_month));
        // Seeded listens: two on the day three days ago, three two days ago, one yesterday; every
        // other day has none.
        Map<LocalDate, Integer> listens = Map.of(TODAY.minusDays(3), 2, TODAY.minusDays(2), 3, TODAY.minusDays(1), 1);
        for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
            // The scheme range is inclusive at both ends: from ten days before today to twenty
            // days after.
            boolean scheme = !day.isBefore(TODAY.minusDays(10)) && !day.isAfter(TODAY.plusDays(20));
            View cell = cell(home, day);
            assertEquals(day.toString(), scheme, cell.findViewById(R.id.calendar_day_bg).getVisibility() == View.VISIBLE);
            assertEquals(day.toString(), (int) listens.getOrDefault(day, 0), stars(cell));
        }
    }

    private static String label(LocalDate day) {
        // Today's cell is labelled with a word instead of its day number.
        return day.equals(TODAY) ? "今天" : "" + day.getDayOfMonth();
    }

    /** The grid's cell of a day of the month it shows. */
    private static View cell(HomeActivity home, LocalDate day) {
        GridView grid = home.findViewById(R.id.calendar_day);
        // getChildAt indexes only the laid-out children, so the first visible position is
        // subtracted; the result is null if the cell is off screen.
        return grid.getChildAt(position(day) - grid.getFirstVisiblePosition());
    }

    /** A day's position in its month's grid (Sunday first). */
    private static int position(LocalDate day) {
        // getValue runs from Monday=1 to Sunday=7, and % 7 turns Sunday into 0; for a month
        // starting on Wednesday, day 10 is at 3 + 10 - 1 = 12.
        return day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
    }

    private static int stars(View cell) {
        int n = 0;
        for (int id : new int[]{R.id.calendar_day_star1, R.id.calendar_day_star2, R.id.calendar_day_star3}) {
            View star = cell.findViewById(id);
            // A star counts only if it is visible and drawn with the selected icon, since
            // unselected stars use a different drawable.
            if (star.getVisibility() == View.VISIBLE && shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.icon_star_sel) n++;
        }
        return n;
    }

    private static String text(View cell) {
        // Returns null for a cell that is not laid out, so a polling comparison is simply false
        // instead of throwing.
        return cell == null ? null : ((TextView) cell.findViewById(R.id.calendar_day_text)).getText().toString();
    }


    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Drains the main looper so the button's handler, and anything it posts, runs before the
        // next check.
        shadowOf(getMainLooper()).idle();
    }
}
