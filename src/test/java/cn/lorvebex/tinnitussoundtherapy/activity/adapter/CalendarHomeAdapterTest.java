/*
 * Tests the home calendar adapter's cell views against a scheme parsed from JSON. Helpers read
 * each cell's band, day circle and star backgrounds as drawable resource ids through Robolectric
 * shadows. They also record which taps reach the CellListener. A band, circle or star that is not
 * visible counts as 0, so hidden parts compare equal to a missing drawable.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Scheme;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The calendar cell states: scheme band, day circle, stars, and which taps are passed on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarHomeAdapterTest {

    /**
     * Listener calls in order, as "finished" or "unfinished" followed by the date.
     */
    private final List<String> clicks = new ArrayList<>();
    /**
     * The scheme passed with the last unfinished tap, checked by identity.
     */
    private Scheme clickedScheme;

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh adapter and an
     * empty click list.
     */
    private final CalendarHomeAdapter adapter = new CalendarHomeAdapter(RuntimeEnvironment.getApplication(), new CalendarHomeAdapter.CellListener() {
        @Override
        public void cellClickedUnfinished(Scheme model, Date date) {
            clickedScheme = model;
            clicks.add("unfinished " + DateTimeTool.parseDateString(date));
        }

        @Override
        public void cellClickedForFinished(Date date) {
            clicks.add("finished " + DateTimeTool.parseDateString(date));
        }
    });

    /** February 2020: Saturday the 1st to Saturday the 29th; a scheme on the 3rd to 5th with 3, 1 and 4 listens of 3. */
    @Test
    public void pastMonth() {
        // sts2 lists one entry per listened day, and the length of sts2_2 is the number of
        // listens; planTimeCount 3 is the daily target.
        Scheme scheme = Scheme.toBean("{\"dateStart\":\"2020-02-03\",\"dateEnd\":\"2020-02-05\",\"planTimeCount\":3,\"sts2\":["
                + "{\"sts2_1\":\"2020-02-03\",\"sts2_2\":[{},{},{}]},{\"sts2_1\":\"2020-02-04\",\"sts2_2\":[{}]},"
                + "{\"sts2_1\":\"2020-02-05\",\"sts2_2\":[{},{},{},{}]}]}");
        // February 2020 starts on a Saturday, so there are 6 leading blanks plus 29 days, making
        // 35 cells. That is 5 rows, and 350 / 5 gives 70 per row.
        adapter.updateCurrentDate(DateTimeTool.parseDate("2020-02-01"), List.of(scheme), 350);
        assertEquals(35, adapter.getCount());

        // Position 5 is the last leading blank: no text, no band, no circle and no stars.
        View blank = cell(5);
        assertEquals("", text(blank).getText().toString());
        assertEquals(70, blank.getLayoutParams().height);
        assertCell(blank, 0, 0, "");
        assertCell(cell(6), 0, 0, "");                                                    // 1st, no scheme
        assertEquals("1", text(cell(6)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorCalendarFont), text(cell(6)).getCurrentTextColor());
        // The 3rd opens the band; its 3 of 3 listens give a blue circle, white text and three
        // filled stars.
        assertCell(cell(8), R.drawable.shape_auto_start_semicircle_silver, R.drawable.shape_round_blue, "***");
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorCommonWhite), text(cell(8)).getCurrentTextColor());
        // The 4th is mid-band; 1 of 3 listens gives a grey circle and one filled star.
        assertCell(cell(9), R.drawable.shape_rectangular_silver, R.drawable.shape_round_silver_grey, "*oo");
        // The 5th closes the band; 4 listens still show only three filled stars.
        assertCell(cell(10), R.drawable.shape_auto_end_semicircle_silver, R.drawable.shape_round_blue, "***");
        assertCell(cell(11), 0, 0, "");

        // Taps every cell checked above, but only the 3rd and 4th produce calls: the 3rd as
        // finished and the 4th as unfinished with the scheme.
        for (int position : new int[]{5, 6, 8, 9, 10}) cell(position).findViewById(R.id.calendar_day_bg).performClick();
        assertEquals(List.of("finished 2020-02-03", "unfinished 2020-02-04"), clicks);
        assertSame(scheme, clickedScheme);
    }

    /** A scheme from today on: today is labelled with no listens yet; next month's days show no stars and take no taps. */
    @Test
    public void todayAndFuture() {
        LocalDate today = LocalDate.now();
        Scheme scheme = Scheme.toBean("{\"dateStart\":\"" + today + "\",\"dateEnd\":\"" + today.plusDays(40) + "\",\"planTimeCount\":3}");
        adapter.updateCurrentDate(DateTimeTool.parseDate(today.withDayOfMonth(1).toString()), List.of(scheme), 600);
        // The 1st's weekday mod 7 moves Sunday (7) to 0, which gives the number of leading blanks;
        // day − 1 is then added. For example, a month starting on Wednesday puts the 10th at 3 + 9
        // = 12.
        View cell = cell(today.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + today.getDayOfMonth() - 1);
        assertEquals("今天", text(cell).getText().toString());
        // Today opens the band, and with no listens yet it shows a green circle and three empty
        // stars.
        assertCell(cell, R.drawable.shape_auto_start_semicircle_silver, R.drawable.shape_round_green, "ooo");
        cell.findViewById(R.id.calendar_day_bg).performClick();

        LocalDate next = today.plusMonths(1).withDayOfMonth(1);
        // The scheme runs 40 days, so next month's 1st still lies inside the band.
        adapter.updateCurrentDate(DateTimeTool.parseDate(next.toString()), List.of(scheme), 600);
        cell = cell(next.getDayOfWeek().getValue() % 7);
        // A future day inside the band shows the band only: no circle and no stars.
        assertCell(cell, R.drawable.shape_rectangular_silver, 0, "");
        cell.findViewById(R.id.calendar_day_bg).performClick();
        // The tap on the future day passes nothing on; only today's tap is recorded.
        assertEquals(List.of("unfinished " + today), clicks);
    }

    private View cell(int position) {
        // A new parent is made and no view is reused, so every cell is built from scratch.
        return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static TextView text(View cell) {
        return cell.findViewById(R.id.calendar_day_text);
    }

    /** band and circle: drawable id or 0 when hidden; stars: "*" filled, "o" empty, "" hidden. */
    private static void assertCell(View cell, int band, int circle, String stars) {
        assertEquals(band, background(cell.findViewById(R.id.calendar_day_bg)));
        assertEquals(circle, background(cell.findViewById(R.id.calendar_day_text_bg)));
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.calendar_day_star1, R.id.calendar_day_star2, R.id.calendar_day_star3}) {
            int star = background(cell.findViewById(id));
            // Any other star drawable appends "?", so it can never match an expected pattern.
            if (star != 0) shown.append(star == R.drawable.icon_star_sel ? "*" : star == R.drawable.icon_star ? "o" : "?");
        }
        assertEquals(stars, shown.toString());
    }

    private static int background(View view) {
        // Visible views report the resource id their background was created from; hidden ones
        // report 0.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getBackground()).getCreatedFromResId() : 0;
    }
}
