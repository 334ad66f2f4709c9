/*
 * Checks that CalendarAppointmentAdapter sizes its cells from the height it is given, divided by
 * the month's number of rows, even when a cell view is reused.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.adapter;

import android.view.View;
import android.widget.FrameLayout;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The appointment calendar's cells when the grid recycles them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAppointmentAdapterTest {

    /** February 2026 has four rows, August 2026 six: a recycled cell takes the new row height. */
    @Test
    public void recycledCellFitsTheRowsOfTheNewMonth() {
        // The date listener does nothing; only the cell layout is checked.
        CalendarAppointmentAdapter adapter = new CalendarAppointmentAdapter(RuntimeEnvironment.getApplication(), date -> { });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.updateCurrentDate(DateTimeTool.parseDate("2026-02-01"), List.of(), 600);
        View cell = adapter.getView(0, null, parent);
        // A height of 600 over February 2026's four rows gives 150 per cell.
        assertEquals(150, cell.getLayoutParams().height);
        adapter.updateCurrentDate(DateTimeTool.parseDate("2026-08-01"), List.of(), 600);
        // Passing the old cell as the convertView reuses it; August's six rows give 600 / 6 = 100.
        assertEquals(100, adapter.getView(0, cell, parent).getLayoutParams().height);
    }
}
