/*
 * A month-grid date picker. init splits the starting date into year_c, month_c and day_c and
 * copies the given selection. It then builds the gesture detector, the views and their listeners.
 * Each navigation step (an arrow button or a horizontal fling) changes jumpMonth or jumpYear and
 * builds a fresh CalendarAdapter from those offsets and the base date, then refreshes the year and
 * month header from it. Taps on grid cells edit selectedDateModelArray, which every adapter is
 * handed, and restyle the tapped cell; getSelectedItemList returns that same list sorted.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarView extends BaseView<List<DateModel>> {
    private CalendarAdapter calendarAdapter;
    private int jumpMonth = 0;	// 滚动的月份数
    private int jumpYear = 0;	// 滚动年份数
    /**
     * year_c, month_c and day_c hold the date passed to init, with a 1-based month; they stay
     * fixed while the jump offsets move the shown month.
     */
    private int year_c;
    private int month_c;
    private int day_c;
    private TextView vTopYear;
    private TextView vTopMonth;
    private ImageView vPreYear;
    private ImageView vNextYear;
    private ImageView vPreMonth;	// 上个月控件
    private ImageView vNextMonth;	// 下个月控件
    private GridView vGridView;	// 日历控件
    /**
     * The single selection list for this view; it is passed by reference to every adapter built,
     * and taps and month changes edit it in place.
     */
    private ArrayList<DateModel> selectedDateModelArray;
    /**
     * contentHeight is in dp and is converted to pixels for the grid height; contentSize is an sp
     * text size used for the header and passed to the adapter.
     */
    private int contentHeight;
    private int contentSize;
    private DatePickerType datePickerType;
    private GestureDetector gestureDetector;

    CalendarView(Activity context, Resources resources, int contentHeight, int contentSize) {
        super(context, resources);
        this.contentHeight = contentHeight;
        this.contentSize = contentSize;
    }

    final void init(Date selectedDate, List<DateModel> selectedDates, DatePickerType datePickerType) {
        this.datePickerType = datePickerType;
        // Formatting with unpadded fields and splitting on '-' yields the year, the 1-based month
        // and the day, e.g. 5 March 2024 gives 2024, 3 and 5.
        String selectedDateStr = new SimpleDateFormat("yyyy-M-d").format(selectedDate);
        year_c = Integer.parseInt(selectedDateStr.split("-")[0]);
        month_c = Integer.parseInt(selectedDateStr.split("-")[1]);
        day_c = Integer.parseInt(selectedDateStr.split("-")[2]);
        // Copying into a new list means later taps edit this view's list rather than the caller's.
        selectedDateModelArray = new ArrayList<>();
        selectedDateModelArray.addAll(selectedDates);
        initGesture();
        initWidget();
        initAction();
    }

    ArrayList<DateModel> getSelectedItemList() {
        // Sorts in place with DateModel.compareTo, so the internal list itself comes back in date
        // order, not a copy.
        Collections.sort(selectedDateModelArray);
        return selectedDateModelArray;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.calendar_view, null);
        return convertView;
    }

    private void initWidget() {
        vPreYear = (ImageView) findViewById(R.id.btn_pre_year);
        vNextYear = (ImageView) findViewById(R.id.btn_next_year);
        vPreMonth = (ImageView) findViewById(R.id.btn_prev_month);
        vNextMonth = (ImageView) findViewById(R.id.btn_next_month);
        vGridView = (GridView) findViewById(R.id.grid_view_calendar);
        // The cast requires the grid's layout params to be LinearLayout ones; only the height is
        // overridden.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vGridView.getLayoutParams();
        params.height = DensityTool.dip2px(context, contentHeight);
        vGridView.setLayoutParams(params);
        // The adapter must exist before addTextToTopTextView, which reads the shown year and month
        // from it.
        addCalendarAdapterToGridView();
        vTopYear = (TextView) findViewById(R.id.tv_year);
        vTopMonth = (TextView) findViewById(R.id.tv_month);
        vTopYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
        vTopMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
        addTextToTopTextView();
    }

    private void initAction() {
        vPreYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preYear();
            }
        });

        vNextYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextYear();
            }
        });

        vPreMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preMonth();
            }
        });

        vNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        // Touches go to the gesture detector first; when it returns false (anything but a long
        // enough fling), the grid handles the event as usual, so item clicks still fire.
        vGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DateModel thisItem = calendarAdapter.getDateByClickItem(position);
                // SINGLE mode: the previous pick is unstyled and dropped before the new one is
                // added, so one date stays selected.
                if (datePickerType == DatePickerType.SINGLE) {
                    clearSelectedDateWhenMonthChanged();
                    selectedDateModelArray.add(thisItem);
                } else {
                    // MULTIPLE mode toggles: matching is by equalTo on year, month and day, so
                    // tapping a cell that equals an existing entry removes it.
                    int index = getIndexInArrayList(selectedDateModelArray, thisItem);
                    if (index == -1) {
                        //add
                        selectedDateModelArray.add(thisItem);
                    } else {
                        //remove
                        selectedDateModelArray.remove(index);
                    }
                }
                // Runs in both modes, flipping the cell's style to match whether it was just added
                // or removed.
                calendarAdapter.changeSelectedItemStyle(position, vGridView);
            }
        });
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A finger moving more than 120 pixels leftward (start x minus end x above 120)
                // shows the next month, and more than 120 rightward shows the previous one;
                // shorter flings return false and are not consumed.
                if (e1.getX() - e2.getX() > 120) {
                    nextMonth();
                    return true;
                }
                if (e1.getX() - e2.getX() < -120) {
                    preMonth();
                    return true;
                }
                return false;
            }
        });
    }

    private void addCalendarAdapterToGridView() {
        // A new adapter is built on every navigation; it gets the offsets plus the base date
        // rather than a target date, so the shown month is worked out inside the adapter.
        calendarAdapter = new CalendarAdapter(context, jumpMonth, jumpYear, year_c, month_c, day_c, selectedDateModelArray, contentSize);
        vGridView.setAdapter(calendarAdapter);
    }

    private void addTextToTopTextView() {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calendarAdapter.getCurrentYear()).append(DateAssistTool.NAME_YEAR);
        vTopYear.setText(textDate);

        StringBuffer textMonth = new StringBuffer();
        textMonth.append(calendarAdapter.getCurrentMonth()).append(DateAssistTool.NAME_MONTH);
        vTopMonth.setText(textMonth);
    }

    private void preMonth() {
        // In SINGLE mode a month change drops the selection, restyling its cell on the outgoing
        // adapter before the new adapter replaces it.
        if (datePickerType == DatePickerType.SINGLE) {
            clearSelectedDateWhenMonthChanged();
        }
        jumpMonth--;
        addCalendarAdapterToGridView();
        addTextToTopTextView();
    }

    private void nextMonth() {
        if (datePickerType == DatePickerType.SINGLE) {
            clearSelectedDateWhenMonthChanged();
        }
        jumpMonth++;
        addCalendarAdapterToGridView();
        addTextToTopTextView();
    }

    private void preYear() {
        // Year steps keep the current selection in either mode.
        jumpYear--;
        addCalendarAdapterToGridView();
        addTextToTopTextView();
    }

    private void nextYear() {
        jumpYear++;
        addCalendarAdapterToGridView();
        addTextToTopTextView();
    }

    private int getIndexInArrayList(List<DateModel> selectedDateModelList, DateModel thisItem) {
        for (int i = 0; i < selectedDateModelList.size(); i ++) {
            DateModel nextItem = selectedDateModelList.get(i);
            // Compares by value, since the tapped cell's DateModel need not be the same object as
            // the stored one.
            if (nextItem.equalTo(thisItem)) {
                return i;
            }
        }
        return -1;
    }

    private void clearSelectedDateWhenMonthChanged() {
        // Only the first entry's cell is restyled; after a SINGLE-mode tap it is the only entry.
        if (selectedDateModelArray.size() > 0) {
            int position = calendarAdapter.getPositionBySelectedModel(selectedDateModelArray.get(0));
            calendarAdapter.changeSelectedItemStyle(position, vGridView);
        }
        selectedDateModelArray.clear();
    }


    public enum DatePickerType implements Serializable {
        SINGLE,
        MULTIPLE
    }

    @Override
    public void bindView(List<DateModel> list) {

    }
}
