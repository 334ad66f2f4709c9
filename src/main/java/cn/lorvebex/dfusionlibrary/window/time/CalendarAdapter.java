/*
 * Grid adapter for one month of a calendar. Either constructor fixes the year, month and day. It
 * then has DateAssistTool fill _collenctionDays with the cells to draw and records how many week
 * rows they span. getView draws each cell, colours days of other months differently and highlights
 * any cell that equals a date in the supplied list. Tap handling can look a cell up with
 * getDateByClickItem or getPositionBySelectedModel and flip its highlight with
 * changeSelectedItemStyle.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.lorvebex.dfusionlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Dates to highlight, held by reference, so later changes to this list show on the next
     * getView.
     */
    private List<DateModel> dateModelList;
    /**
     * Cells in grid order; getCount, getItem and getView read it, and only getCurrentMonthView
     * fills it.
     */
    private List<DateModel> _collenctionDays = new ArrayList<>();
    /**
     * Row count returned by DateAssistTool; getView divides the parent height by it, so it must be
     * nonzero.
     */
    private int weekRow;
    /**
     * Day text size in sp; it stays 0 when the public constructor is used.
     */
    private float textSize;

    /**
     * offsetMonth is applied to baseMonth and the result is normalised to 1~12, carrying into the
     * year that offsetYear gives.
     */
    CalendarAdapter(Context context, int offsetMonth, int offsetYear, int baseYear, int baseMonth, int baseDay, List<DateModel> dateModelList, int contentTextSize) {
        this();
        this.context = context;
        this.dateModelList = dateModelList;
        textSize = contentTextSize;
        int year = baseYear + offsetYear;
        int month = baseMonth + offsetMonth;
        // 按月份偏移换算出年份，并把月份归到 1~12
        if (month < 1 || month > 12) {
            if (month > 0) {
                int currentMonth = month % 12;
                if (currentMonth == 0) {
                    currentMonth = 12;
                    year += (month / 12) - 1;
                } else {
                    year += (month / 12);
                }
                month = currentMonth;
            } else {
                // Java's remainder keeps the dividend's sign. So 0 gives year -1 and month 0 + 12
                // = 12, December of the previous year. -1 gives year -1 and month -1 + 12 = 11.
                // -12 gives year -2 and month 12.
                year += -1 + month / 12;
                month = month % 12 + 12;
            }
        }

        this.currentYear = year;
        this.currentMonth = month;
        // The day is taken from baseDay as it is, for both constructors' month view.
        this.currentDay = baseDay;
        getCurrentMonthView(this.currentYear, this.currentMonth, this.currentDay);
    }

    int getCurrentYear() {
        return currentYear;
    }

    int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    private CalendarAdapter() {
    }

    public CalendarAdapter(Context context, int currentYear, int currentMonth, int currentDay, List<DateModel> dateModelList) {
        this();
        this.context = context;
        this.dateModelList = dateModelList;
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
        getCurrentMonthView(this.currentYear, this.currentMonth, this.currentDay);
    }

    @Override
    public int getCount() {
        return _collenctionDays.size();
    }

    @Override
    public Object getItem(int position) {
        return _collenctionDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarItemHolder calendarItem;
        if (convertView == null) {
            // A new cell's holder stores itself as the view's tag, which the recycled branch reads
            // back.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
            calendarItem = new CalendarItemHolder(convertView);
        } else {
            calendarItem = (CalendarItemHolder) convertView.getTag();
        }
        // Each row gets an equal share of the grid's height; for example, a 600 px grid with 6
        // rows gives cells at least 100 px tall.
        convertView.setMinimumHeight(parent.getHeight() / weekRow);
        DateModel model = _collenctionDays.get(position);
        // The public constructor takes no text size; its cells keep the layout's size.
        if (textSize > 0) {
            calendarItem.vDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        calendarItem.vDay.setText(String.valueOf(model.day));
        setStyle(model, convertView, calendarItem);
        return convertView;
    }

    DateModel getDateByClickItem(int position) {
        return _collenctionDays.get(position);
    }

    /**
     * Returns the index of the first cell equal to newDate by equalTo, or -1 when this month view
     * has none; changeSelectedItemStyle ignores -1.
     */
    int getPositionBySelectedModel(DateModel newDate) {
        for (int i = 0; i < _collenctionDays.size(); i++) {
            if (_collenctionDays.get(i).equalTo(newDate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Flips the highlight rather than setting it, so two calls on the same position restore it.
     * The position is used directly as a child index of the grid.
     */
    void changeSelectedItemStyle(int position, GridView vGridView) {
        if (position == -1) {
            return;
        }
        View view = vGridView.getChildAt(position);
        CalendarItemHolder calendarItem = (CalendarItemHolder) view.getTag();
        calendarItem.isSelected = !calendarItem.isSelected;
        view.setBackgroundResource(calendarItem.isSelected ? R.drawable.shape_selected_item_bg : R.drawable.null_drawable);
    }

    // 得到当月视图的日期集合
    private void getCurrentMonthView(int year, int month, int day) {
        // DateAssistTool fills the list in place, and the row count it returns is kept for
        // getView.
        weekRow = DateAssistTool.getCurrentViewDateModelList(year, month, day, _collenctionDays);
    }

    // 根据日期设置样式
    private void setStyle(DateModel model, View view, CalendarItemHolder calendarItem) {
        // Compared by month only, so any cell whose month differs from currentMonth gets the
        // second colour.
        if (model.month == currentMonth) {
            // 当月日期使用黑色字体，其他月份使用银色字体
            calendarItem.vDay.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
        } else {
            calendarItem.vDay.setTextColor(ContextCompat.getColor(view.getContext(), R.color.silver));
        }
        // A cell is marked selected when it matches any date in the list passed in at
        // construction. A recycled holder starts unselected.
        calendarItem.isSelected = false;
        for (int i = 0; i < dateModelList.size(); i++) {
            if (dateModelList.get(i).equalTo(model)) {
                calendarItem.isSelected = true;
            }
        }
        view.setBackgroundResource(calendarItem.isSelected ? R.drawable.shape_selected_item_bg : R.drawable.null_drawable);
    }

    /**
     * Holds a cell's day text and its highlight flag, and is stored as the cell view's tag so
     * recycled views can reuse it.
     */
    static class CalendarItemHolder {
        private TextView vDay;
        private boolean isSelected;

        CalendarItemHolder(View convertView) {
            vDay = convertView.findViewById(R.id.text_view_day);
            vDay.setGravity(Gravity.CENTER);
            convertView.setTag(this);
        }
    }
}
