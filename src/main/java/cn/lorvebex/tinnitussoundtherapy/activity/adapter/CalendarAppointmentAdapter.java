/*
 * Builds the cells of a month calendar and colours each day by its visit plan. updateCurrentDate
 * stores the month and the grid height, rebuilds one Model per cell through
 * updateDataByCurrentDate, and redraws. The cells span whole weeks: blank padding before the first
 * day and after the last, with one cell per day in between, coloured by getTextBg. getView sizes
 * each cell to an equal share of the grid height and draws its state. When a day with free slots
 * is tapped, it reports that day's date string to the listener.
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
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanDoctor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarAppointmentAdapter extends BaseAdapter {

    /**
     * The grid height in pixels at the time the plans arrived. It is 0 before the first update.
     */
    private int                                    viewHeight;
    /**
     * The month passed in by the activity. Its formatted eight-character prefix is used to build
     * the date string of a tapped day.
     */
    private Date                                   currentDate;
    private Context                                mContext;
    private HanderView                             mHanderView;
    private OnCalendarAppointmentAdapterListener listener;

    private List<Model>                            data;

    public CalendarAppointmentAdapter(Context context, OnCalendarAppointmentAdapterListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void updateCurrentDate(Date date, List<VisitPlanDoctor> data, int viewHeight) {
        this.viewHeight = viewHeight;
        this.currentDate = date;
        updateDataByCurrentDate(date, data);
        this.notifyDataSetChanged();
    }

//-------------------- 覆盖 --------------------
    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_calendar_home, null);
            mHanderView = new HanderView();
        }
        // Cell height is the grid height divided by the row count. Example: 35 cells give 5
        // rows, so a 700 px grid gives 140 px per cell. Set on every call, as the month may have
        // another row count.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight / (data.size() / 7)));
        // Hidden on every call, so this calendar never shows the layout's day background or stars.
        convertView.findViewById(R.id.calendar_day_bg).setVisibility(View.GONE);
        convertView.findViewById(R.id.calendar_day_star1).setVisibility(View.GONE);
        convertView.findViewById(R.id.calendar_day_star2).setVisibility(View.GONE);
        convertView.findViewById(R.id.calendar_day_star3).setVisibility(View.GONE);
        mHanderView.textBg = (TextView) convertView.findViewById(R.id.calendar_day_text_bg);
        mHanderView.text = (TextView) convertView.findViewById(R.id.calendar_day_text);

        // Padding cells keep the Model defaults: empty text, textBg 0 and isToday false. They
        // therefore draw blank, with no circle.
        final Model model = data.get(position);
        mHanderView.text.setText(model.text);
        // textBg 0 means no plan that day and plain text. 1 means the plan is full or past (grey). 2 means
        // slots remain (blue-purple). Today always gets the green circle and label, whatever the
        // plan.
        if (model.textBg == 0) {
            if (model.isToday) {
                mHanderView.text.setTextColor(mContext.getResources().getColor(R.color.colorCommonWhite));
                // For today the label replaces model.text, so the day number is shown only on
                // other days.
                mHanderView.text.setText(mContext.getString(R.string.calendar_today));
                mHanderView.textBg.setVisibility(View.VISIBLE);
                mHanderView.textBg.setBackgroundResource(R.drawable.shape_round_green);
            } else {
                mHanderView.text.setTextColor(mContext.getResources().getColor(R.color.colorCalendarFont));
                mHanderView.textBg.setVisibility(View.GONE);
            }
        } else {
            mHanderView.textBg.setVisibility(View.VISIBLE);
            mHanderView.text.setTextColor(mContext.getResources().getColor(R.color.colorCommonWhite));
            if (model.isToday) {
                mHanderView.text.setText(mContext.getString(R.string.calendar_today));
                mHanderView.textBg.setBackgroundResource(R.drawable.shape_round_green);
            } else if (model.textBg == 1) {
                mHanderView.textBg.setBackgroundResource(R.drawable.shape_round_silver_grey);
            } else {
                mHanderView.textBg.setBackgroundResource(R.drawable.shape_round_blue_purple);
            }
        }
        // Every cell gets a listener, but only a day with free slots acts on a tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.textBg == 2) {
                    String dataStr = model.text;
                    if (model.isToday) {
                        // Today's date string comes from the clock rather than from the shown
                        // month.
                        dataStr = DateTimeTool.parseDateString(new Date());
                    } else {
                        // Pads the day number to two digits and appends it to the month prefix.
                        // Example: day 7 becomes "07".
                        if (dataStr.length() == 1) {
                            dataStr = "0" + dataStr;
                        }
                        dataStr = DateTimeTool.parseDateString(currentDate).substring(0, 8) + dataStr;
                    }
                    listener.itemClicked(dataStr);
                }
            }
        });
        return convertView;
    }

    private void updateDataByCurrentDate(Date currentDate, List<VisitPlanDoctor> data) {
        // Example: a 30-day month starting on weekday 3 and ending on weekday 4 gets 3 leading
        // blanks and 6 - 4 = 2 trailing blanks. That makes 30 + 3 + 2 = 35 cells, or 5 rows of 7.
        int includeDay = DateTimeTool.daysInMonth(currentDate);
        int weekdayfirst = DateTimeTool.weekdayFirstDayInMonth(currentDate);
        int lastWeekDays = 6 - DateTimeTool.weekdayLastDayInMonth(currentDate);
        int includeCell = includeDay + weekdayfirst + lastWeekDays;
        this.data = new ArrayList<Model>();
        for (int i = 0; i < includeCell; i++) {
            Model model = new Model();
            // Cells from weekdayfirst up to, but not including, includeCell - lastWeekDays hold
            // days 1 to includeDay. The day number is i - weekdayfirst + 1.
            if (i >= weekdayfirst && i < includeCell - lastWeekDays) {
                // Builds the day's date the same way the tap handler does: the two-digit day
                // appended to the month's eight-character prefix.
                Date cellDate = DateTimeTool.parseDate(DateTimeTool.parseDateString(currentDate).substring(0, 8) + (i - weekdayfirst + 1 < 10 ? "0" : "") + (i - weekdayfirst + 1));
                model.isToday = DateTimeTool.isSameDay(cellDate, new Date());
                model.textBg = getTextBg(cellDate, data);
                // The today label is stored only when today has no plan. With a plan, text keeps
                // the day number and getView swaps in the label when drawing.
                if (model.isToday && model.textBg == 0) {
                    model.text = mContext.getString(R.string.calendar_today);
                } else {
                    model.text = "" + (i - weekdayfirst + 1);
                }
            }
            this.data.add(model);
        }
    }

    /**
     * The first plan matching the day decides the result. It returns 1 when actual visits have
     * reached the planned count or the day is past, 2 while slots remain, and 0 when no plan
     * matches. data must not be null.
     */
    private int getTextBg(Date currentDate, List<VisitPlanDoctor> data) {
        for (VisitPlanDoctor doctor : data) {
            if (DateTimeTool.isSameDay(currentDate, DateTimeTool.parseDate(doctor.getVisitDate()))) {
                // Example: 5 planned and 5 actual gives 1 on any day. 5 planned and 3 actual gives
                // 2 unless the lessThan check against now holds.
                if (doctor.getVisitCountFact() >= doctor.getVisitCountPlan() || DateTimeTool.lessThan(currentDate, new Date())) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
        return 0;
    }

    class HanderView {
        TextView text;
        TextView textBg;
    }

//-------------------- Model --------------------
    class Model {
        /**
         * These defaults describe a padding cell: no text, no plan, not today.
         */
        String text    = "";
        int    textBg  = 0;
        boolean isToday = false;
    }

//-------------------- 回调 --------------------
    public interface OnCalendarAppointmentAdapterListener {
        public void itemClicked(String data);
    }
}
