/*
 * Signs a seeded patient in through the login form, opens AppointmentActivity, and moves its month
 * calendar by flings, waiting for day cells drawn with given background drawables. bookADay walks
 * past, current and next months and books a free day through the detail screen and a confirm
 * dialog. historyOrderedByStateAndCancel checks the order of the booking list and cancels the
 * pending row. answerOfMonthPassedOverIsNotDrawn checks that a late answer for a month swiped away
 * does not repaint the month on show. cell polls the grid's child views for the day text, a
 * visible background and its drawable resource id, so it finds only cells that are on screen.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.AppSupport;
import cn.lorvebex.tinnitussoundtherapy.R;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** 预约挂号 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {

    /**
     * Fixed when the class loads; every test counts "next month" from the current date.
     */
    private static final YearMonth NEXT = YearMonth.now().plusMonths(1);

    @Before
    public void setUp() {
        AppSupport.serve();
    }

    /** 上个月已过；下个月有空位的一天：预约、提示成功、返回；再点那天提示已有预约 */
    @Test
    public void bookADay() {
        // Each phone and password pair picks a seeded patient; this one has the bookable days used
        // below.
        AppointmentActivity calendar = open("13812345678", "123456");
        assertEquals("示例耳鸣诊疗中心", AppSupport.text(calendar, R.id.appointment_org));
        cell(calendar, "今天", R.drawable.shape_round_green);
        // A fling from left to right shows the previous month, where days are drawn as past.
        AppSupport.fling(calendar, 0.1f, 0.9f);
        cell(calendar, "15", R.drawable.shape_round_silver_grey);   // 上个月：已过
        AppSupport.fling(calendar, 0.9f, 0.1f);
        cell(calendar, "今天", R.drawable.shape_round_green);
        // Two right-to-left flings from the previous month reach next month, whose number the
        // header shows with two digits.
        AppSupport.fling(calendar, 0.9f, 0.1f);
        assertEquals(String.format("%02d", NEXT.getMonthValue()), AppSupport.text(calendar, R.id.calendar_now_day));
        // Tapping a full day must start nothing; if it did, AppSupport.open below would get that
        // intent first and fail its class check.
        cell(calendar, "9", R.drawable.shape_round_silver_grey).performClick();   // 约满
        cell(calendar, "6", R.drawable.shape_round_blue_purple).performClick();
        AppointmentDetailActivity detail = AppSupport.open(calendar, AppointmentDetailActivity.class);
        assertEquals("示例耳鸣诊疗中心", AppSupport.text(detail, R.id.appointment_detail_orignal));
        assertEquals("王医生", AppSupport.text(detail, R.id.appointment_detail_doctor));
        assertEquals("张三", AppSupport.text(detail, R.id.appointment_detail_patient));
        // The date shows as the ISO date followed by the weekday in full-width brackets.
        assertEquals(NEXT.atDay(6) + "（" + weekday(NEXT.atDay(6)) + "）", AppSupport.text(detail, R.id.appointment_detail_date));

        detail.findViewById(R.id.appointment_detail_button).performClick();
        // The positive button confirms the booking, and the detail screen finishes once the save
        // has answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSupport.idleUntil("the booking saved", detail::isFinishing);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());

        // Once the day is booked, a second tap shows an alert instead of opening the detail
        // screen.
        cell(calendar, "6", R.drawable.shape_round_blue_purple).performClick();
        AppSupport.idleUntil("the alert", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("您在" + NEXT.atDay(6) + "已有预约！"));
        assertNull(shadowOf(calendar).getNextStartedActivity());
    }

    /** 预约记录按待就诊、已完成、已取消排；取消待就诊的一条，那天又有空位 */
    @Test
    @Config(qualifiers = "h1000dp") // 三条都在屏上
    public void historyOrderedByStateAndCancel() {
        AppointmentActivity calendar = open("13987654321", "654321");
        calendar.findViewById(R.id.appointment_list).performClick();
        AppointmentHistoryActivity history = AppSupport.open(calendar, AppointmentHistoryActivity.class);
        ListView list = history.findViewById(R.id.common_list);
        AppSupport.idleUntil("the bookings", () -> list.getChildCount() == 3);
        // The pending booking sorts first even though it is in the future and the completed one is
        // in the past.
        assertEquals(NEXT.atDay(9) + "（" + weekday(NEXT.atDay(9)) + "）", text(list.getChildAt(0), R.id.appointment_item_date));
        assertEquals("取消预约", text(list.getChildAt(0), R.id.appointment_item_btn));
        assertEquals("已完成", text(list.getChildAt(1), R.id.appointment_item_btn));
        assertEquals("已取消", text(list.getChildAt(2), R.id.appointment_item_btn));
        assertEquals(LocalDate.now().minusDays(20) + "（" + weekday(LocalDate.now().minusDays(20)) + "）", text(list.getChildAt(1), R.id.appointment_item_date));

        list.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 0 is read again after the cancel answer; its button text turning to the cancelled
        // state marks the end.
        AppSupport.idleUntil("the row cancelled", () -> text(list.getChildAt(0), R.id.appointment_item_btn).equals("已取消"));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        list.getChildAt(0).performClick();   // 已取消的一条换了布局，不能再取消
        // The same latest dialog means the tap opened no new confirm dialog.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

        AppSupport.fling(calendar, 0.9f, 0.1f);
        // The cancelled day in next month is drawn as free again.
        cell(calendar, "9", R.drawable.shape_round_blue_purple);
    }

    /** 划到下个月又划回来，回答都还没到：下个月的回答不画在这个月（这个月 5 日、12 日有出诊） */
    @Test
    public void answerOfMonthPassedOverIsNotDrawn() {
        AppointmentActivity calendar = open("13812345678", "123456");
        GridView grid = calendar.findViewById(R.id.calendar_day);
        // Sunday maps to 0 and Monday to 1, so the day-d cell sits at first + d - 1: if the 1st is
        // a Wednesday, first is 3 and the 5th is at index 7.
        int first = YearMonth.now().atDay(1).getDayOfWeek().getValue() % 7;
        // Reads the adapter's views directly, so the check does not depend on which grid children
        // are laid out.
        BooleanSupplier planned = () -> grid.getAdapter().getCount() > 0
                && grid.getAdapter().getView(first + 4, null, grid).findViewById(R.id.calendar_day_text_bg).getVisibility() == View.VISIBLE
                && grid.getAdapter().getView(first + 11, null, grid).findViewById(R.id.calendar_day_text_bg).getVisibility() == View.VISIBLE;
        AppSupport.idleUntil("this month's plan", planned);
        // Flinging away and straight back means both months' answers are still pending when the
        // calendar returns.
        AppSupport.fling(calendar, 0.9f, 0.1f);
        AppSupport.fling(calendar, 0.1f, 0.9f);
        // For about two seconds, every adapter change must still show this month's plan; drawing
        // the next month's answer here would break the check.
        AppSupport.holdsAtEachChange(grid, "this month's plan", planned);
    }

    private static AppointmentActivity open(String phone, String password) {
        HomeActivity home = AppSupport.signIn(phone, password);
        // Built straight from an intent rather than through a start from home, so it does not wait
        // for the home screen to start it.
        return Robolectric.buildActivity(AppointmentActivity.class, new Intent(home, AppointmentActivity.class)).setup().get();
    }

    private static String weekday(LocalDate day) {
        // getValue runs from Monday as 1 to Sunday as 7, so subtracting 1 indexes the seven
        // weekday characters.
        return "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 等日历把这一天画成这种底色，返回它的格子 */
    private static View cell(AppointmentActivity activity, String day, int background) {
        GridView grid = activity.findViewById(R.id.calendar_day);
        View[] found = new View[1];
        AppSupport.idleUntil("day " + day + " in the calendar", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i), bg = cell.findViewById(R.id.calendar_day_text_bg);
                if (text(cell, R.id.calendar_day_text).equals(day) && bg.getVisibility() == View.VISIBLE
                        && shadowOf(bg.getBackground()).getCreatedFromResId() == background) found[0] = cell;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
