/*
 * Builds a month grid of day cells and colors each cell by how it relates to a list of Scheme date
 * ranges. updateCurrentDate rebuilds the cell list. Blank cells before and after the month pad it
 * out to whole weeks. Each real day gets a range band, a circle background, a star count and its
 * covering Scheme from the lookup helpers. getView turns one Model into a cell whose height is an
 * equal share of the view height per week row. It routes taps on a day to the CellListener
 * according to that day's star count.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Scheme;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarHomeAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Total pixel height of the grid, split evenly across the week rows in getView.
     */
    private int viewHeight;

    /**
     * One Model per grid cell in row order, blank padding cells included; refilled from an empty
     * list on each update.
     */
    private List<Model> data = new ArrayList<>();

    private final CellListener listener;

    public CalendarHomeAdapter(Context mContext, CellListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Stores the height before rebuilding so getView sizes cells against the new value. The list
     * is replaced first because updateDataByCurrentDate only appends.
     */
    public void updateCurrentDate(Date dateCurrent, List<Scheme> models, int viewHeight) {
        this.viewHeight = viewHeight;
        data = new ArrayList<>();
        updateDataByCurrentDate(dateCurrent, models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_calendar_home, null);
        // Row height is viewHeight divided by the number of weeks: 35 cells give 5 rows, so a
        // 500px grid gets 100px cells. Because getCount returns zero for an empty list, this
        // division never runs on one.
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                viewHeight / (data.size() / 7)));

        HanderView hander = new HanderView();
        hander.dayBg = view.findViewById(R.id.calendar_day_bg);
        hander.textBg = view.findViewById(R.id.calendar_day_text_bg);
        hander.text = view.findViewById(R.id.calendar_day_text);
        hander.stars = new TextView[]{view.findViewById(R.id.calendar_day_star1), view.findViewById(R.id.calendar_day_star2), view.findViewById(R.id.calendar_day_star3)};

        // Padding cells keep the Model defaults (empty text, no backgrounds, starCount -1), so
        // they show nothing and ignore taps.
        final Model model = data.get(position);
        hander.text.setText(model.text);
        // Any filled circle (today, met or missed target) switches the text to white; plain days
        // use the calendar font color.
        if (model.textBg != 0) {
            hander.text.setTextColor(mContext.getResources().getColor(R.color.colorCommonWhite));
        } else {
            hander.text.setTextColor(mContext.getResources().getColor(R.color.colorCalendarFont));
        }

        // itemBg draws the scheme-range band: 1 a rounded start cap, 2 a rounded end cap, any
        // other nonzero value a plain rectangle for the middle days.
        if (model.itemBg == 0) {
            hander.dayBg.setVisibility(View.GONE);
        } else {
            hander.dayBg.setVisibility(View.VISIBLE);
            if (model.itemBg == 1) {
                hander.dayBg.setBackgroundResource(R.drawable.shape_auto_start_semicircle_silver);
            } else if (model.itemBg == 2) {
                hander.dayBg.setBackgroundResource(R.drawable.shape_auto_end_semicircle_silver);
            } else {
                hander.dayBg.setBackgroundResource(R.drawable.shape_rectangular_silver);
            }
        }

        // textBg 3 marks today in green, 1 a past day that met its planned count in blue, and 2
        // one that fell short in grey.
        if (model.textBg == 0) {
            hander.textBg.setVisibility(View.GONE);
        } else {
            hander.textBg.setVisibility(View.VISIBLE);
            if (model.textBg == 3) {
                hander.textBg.setBackgroundResource(R.drawable.shape_round_green);
            } else if (model.textBg == 1) {
                hander.textBg.setBackgroundResource(R.drawable.shape_round_blue);
            } else if (model.textBg == 2) {
                hander.textBg.setBackgroundResource(R.drawable.shape_round_silver_grey);
            }
        }

        // -1 means the day is outside every scheme or still in the future, so all three star slots
        // are hidden but keep their layout space.
        if (model.starCount == -1) {
            for (int i = 0; i < hander.stars.length; i++) {
                hander.stars[i].setVisibility(View.INVISIBLE);
            }
        } else {
            // Fills the first starCount stars. Counts above three fill all three.
            for (int i = 0; i < model.starCount; i++) {
                if (i >= hander.stars.length) {
                    break;
                }
                hander.stars[i].setVisibility(View.VISIBLE);
                hander.stars[i].setBackgroundResource(R.drawable.icon_star_sel);
            }

            // The remaining slots show the empty star; with starCount 1 this marks slots 1 and 2
            // empty. For counts of three or more this loop does not run.
            for (int i = model.starCount; i < hander.stars.length; i++) {
                hander.stars[i].setVisibility(View.VISIBLE);
                hander.stars[i].setBackgroundResource(R.drawable.icon_star);
            }
        }

        // Counts 0 to 2 report an unfinished day together with its Scheme, and a count of exactly
        // three reports a finished day. Counts of -1 or above three do nothing.
        hander.dayBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.starCount > -1 && model.starCount < hander.stars.length) {
                    listener.cellClickedUnfinished(model.model, model.date);
                } else if (model.starCount == hander.stars.length) {
                    listener.cellClickedForFinished(model.date);
                }
            }
        });

        return view;
    }

    /**
     * The grid holds the leading blanks, the month's days and the trailing blanks. For a 30-day
     * month starting on weekday 3 and ending on weekday 4: start 3, lastWeekDays 2, cellCount 35,
     * and indexes 3 to 32 become days 1 to 30.
     */
    private void updateDataByCurrentDate(Date date, List<Scheme> models) {
        int maxDays = DateTimeTool.daysInMonth(date);
        int weekFirstDay = DateTimeTool.weekdayFirstDayInMonth(date);
        int weekLastDay = DateTimeTool.weekdayLastDayInMonth(date);
        int lastWeekDays = 6 - weekLastDay;

        int start = weekFirstDay;

        int cellCount = start + lastWeekDays + maxDays;
        for (int i = 0; i < cellCount; i++) {
            Model model = new Model();
            if (i >= start && i < (cellCount - lastWeekDays)) {
                int day = i - start + 1;
                // Keeps the first eight characters of the formatted current date and appends the
                // day padded to two digits, so day 5 yields "05". The result is parsed back into
                // the cell's Date.
                String selectedDate = DateTimeTool.parseDateString(date).substring(0, 8) + (day < 10 ? "0" : "") + day;
                Date cellDate = DateTimeTool.parseDate(selectedDate);
                model.itemBg = getItemBg(cellDate, models);
                model.textBg = getTextBg(cellDate, models);
                // Today shows a text label from resources in place of its day number.
                if (model.textBg == 3) {
                    model.text = mContext.getString(R.string.calendar_today);
                } else {
                    model.text = "" + day;
                }
                model.starCount = getStarCount(cellDate, models);
                model.date = cellDate;
                model.model = getScheme(cellDate, models);
            }
            data.add(model);
        }

    }

    /**
     * Returns 1 on a scheme's start day, 2 on its end day, 3 strictly inside the range and 0
     * otherwise. The first matching scheme in list order wins, and a one-day scheme gets 1 because
     * the start check runs first.
     */
    private int getItemBg(Date date, List<Scheme> models) {
        for (Scheme item : models) {
            if (DateTimeTool.isSameDay(date, item.getDateStart())) {
                return 1;
            } else if (DateTimeTool.isSameDay(date, item.getDateEnd())) {
                return 2;
            } else if (DateTimeTool.moreThanEques(date, item.getDateStart()) && DateTimeTool.lessThanEques(date, item.getDateEnd())) {
                if (DateTimeTool.isSameDay(date, item.getDateStart())) {
                    return 1;
                } else if (DateTimeTool.isSameDay(date, item.getDateEnd())) {
                    return 2;
                } else {
                    return 3;
                }
            }
        }

        return 0;
    }

    /**
     * Today returns 3 before any scheme is checked. A covered day up to now compares the first
     * covering scheme's actual count for that day with its planned count. Future or uncovered days
     * return 0.
     */
    private int getTextBg(Date date, List<Scheme> models) {
        if (DateTimeTool.isSameDay(date, new Date())) {
            return 3;
        }

        for (Scheme item : models) {
            if (DateTimeTool.moreThanEques(date, item.getDateStart()) && DateTimeTool.lessThanEques(date, item.getDateEnd())) {
                if (DateTimeTool.lessThanEques(date, new Date())) {
                    if (item.getFactTimeCount(date) >= item.getPlanTimeCount()) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Gives the first covering scheme's actual count for that day, but only for days up to now.
     * Every other day gets -1, which getView treats as no stars.
     */
    private int getStarCount(Date date, List<Scheme> models) {
        for (Scheme item : models) {
            if (DateTimeTool.moreThanEques(date, item.getDateStart()) && DateTimeTool.lessThanEques(date, item.getDateEnd())) {
                if (DateTimeTool.lessThanEques(date, new Date())) {
                    return item.getFactTimeCount(date);
                }
            }
        }

        return -1;
    }

    /**
     * First scheme whose range includes the date, or null outside all schemes; handed to
     * cellClickedUnfinished on tap.
     */
    private Scheme getScheme(Date date, List<Scheme> models) {
        for (Scheme item : models) {
            if (DateTimeTool.moreThanEques(date, item.getDateStart()) && DateTimeTool.lessThanEques(date, item.getDateEnd())) {
                return item;
            }
        }

        return null;
    }

    public interface CellListener {

        void cellClickedUnfinished(Scheme model, Date date);

        void cellClickedForFinished(Date date);
    }

    private static class HanderView {

        TextView dayBg, textBg;

        TextView text;

        TextView[] stars;
    }

    static class Model {

        String text = "";
        int itemBg = 0;
        int textBg = 0;
        /**
         * Number of filled stars, or -1 when the star row is hidden.
         */
        int starCount = -1;
        Date date;
        Scheme model;
    }
}
