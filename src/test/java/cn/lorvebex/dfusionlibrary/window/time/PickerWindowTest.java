/*
 * Covers TimePickerWindow, DatePickerWindow and CalendarAdapter. The time window opens with hour
 * and minute given as strings, waits until the picker reports 24-hour mode as the sign that it is
 * filled, and on confirm returns a zero-padded "HH:mm" plus the minute as an int. The date window
 * opens on the given day's month, and picking another day in that month returns "yyyy-MM-dd". The
 * adapter test builds the adapter through its public constructor and checks that the first cell's
 * day text keeps a positive size.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 时间、日期选择窗口 */
@RunWith(RobolectricTestRunner.class)
public class PickerWindowTest {

    /** 打开时显示给定的时间，改了分钟后确定返回 "HH:mm" */
    @Test
    public void time() {
        TimePickerWindow window = Robolectric.buildActivity(TimePickerWindow.class,
                TimePickerWindow.createIntent(RuntimeEnvironment.getApplication(), "9", "5")).setup().get();
        TimePicker picker = window.findViewById(R.id.time_picker);
        // Being in 24-hour mode is the signal that the window has finished setting up the picker.
        AppSupport.idleUntil("the picker filled", picker::is24HourView);
        assertEquals("选择时间", ((TextView) window.findViewById(R.id.window_bottom_title)).getText().toString());
        assertEquals(9, picker.getHour());
        assertEquals(5, picker.getMinute());

        picker.setMinute(30);
        window.findViewById(R.id.window_bottom_forward).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        // Hour 9 is padded to "09", so the minute change to 30 reads "09:30".
        assertEquals("09:30", shadowOf(window).getResultIntent().getStringExtra(TimePickerWindow.RESULT_INTENT_TIME));
        // The -1 default makes a missing minute extra fail instead of passing silently.
        assertEquals(30, shadowOf(window).getResultIntent().getIntExtra(TimePickerWindow.RESULT_INTENT_TIME_MINTUE, -1));
    }

    /** 公开构造的日历不把日期数字缩成 0 号字 */
    @Test
    public void calendarAdapterKeepsTheDayTextSize() {
        CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication(), 2024, 2, 10, new ArrayList<>());
        // The first cell is requested with no view to recycle, so the adapter inflates it fresh.
        TextView day = adapter.getView(0, null, new GridView(RuntimeEnvironment.getApplication())).findViewById(R.id.text_view_day);
        assertTrue(day.getTextSize() > 0);
    }

    /** 打开时在给定日期的月份，点另一天后确定返回 "yyyy-MM-dd" */
    @Test
    public void date() {
        DatePickerWindow window = Robolectric.buildActivity(DatePickerWindow.class, DatePickerWindow.createIntent(
                RuntimeEnvironment.getApplication(), new GregorianCalendar(2024, Calendar.FEBRUARY, 10).getTime())).setup().get();
        GridView grid = window.findViewById(R.id.grid_view_calendar);
        // The grid has no children until the calendar has been filled on the main looper.
        AppSupport.idleUntil("the calendar filled", () -> grid.getChildCount() > 0);
        assertEquals("2024年", ((TextView) window.findViewById(R.id.tv_year)).getText().toString());
        assertEquals("2月", ((TextView) window.findViewById(R.id.tv_month)).getText().toString());

        // The grid can also hold days of the months on either side, so the loop matches the month
        // as well as the day; month is 1-based here, with February as 2.
        for (int i = 0; i < grid.getCount(); i++) {
            DateModel day = (DateModel) grid.getItemAtPosition(i);
            if (day.month == 2 && day.day == 20) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        window.findViewById(R.id.window_bottom_forward).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        assertEquals("2024-02-20", shadowOf(window).getResultIntent().getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));
    }
}
