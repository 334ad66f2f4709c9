/*
 * Shows a month calendar coloured by the visit plans fetched for that month, lets the user fling
 * between months, and opens a booking for a tapped day. currentDate starts as the first day of the
 * current month. lastMonth and nextMonth replace currentDate and call updateCalenderData, which
 * sets the month and year labels, requests that month's plans and hands them to the adapter.
 * Touches reach onFling through dispatchTouchEvent, onTouch and the gesture detector. A tapped day
 * comes back through cellSelected, which checks that day's patient appointments and then either
 * shows an alert or opens AppointmentDetailActivity.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.adapter.CalendarAppointmentAdapter;
import cn.lorvebex.tinnitussoundtherapy.constant.ConstantUtil;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanDoctor;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanPatient;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.CalendarUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.util.Date;
import java.util.List;

public class AppointmentActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,GestureDetector.OnGestureListener {

    /**
     * Keeps the first eight characters of the current date string and appends "01". The field
     * therefore starts on the first day of the current month, provided that string begins with an
     * eight-character year-and-month prefix.
     */
    private Date       currentDate     = DateTimeTool.parseDate(DateTimeTool.getCurrentDateString().substring(0, 8) + "01");
    /**
     * Saved by onDown so that onFling still has a start event when the detector passes none.
     */
    private MotionEvent mLastOnDownEvent = null;
    private GestureDetector       gesture_detector;

    private TextView              organization;
    private TextView              calendarNowDay;
    private TextView              calendarNowYear;
    private GridView              calendarView;
    private CalendarAppointmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_appointment);
        setTitle(getString(R.string.dialog_revew_feedback_item1));
        initBack();
        findWidget();
        initWidget();
        initAction();
        // The order matters. The widgets must be found and the adapter set before the first load,
        // because its callback calls adapter.updateCurrentDate and reads the grid height.
        updateCalenderData();
    }

    private void findWidget() {
        organization = (TextView) this.findViewById(R.id.appointment_org);
        calendarNowDay = (TextView) this.findViewById(R.id.calendar_now_day);
        calendarNowYear = (TextView) this.findViewById(R.id.calendar_now_year);
        calendarView = (GridView) this.findViewById(R.id.calendar_day);
    }

    private void initWidget() {
        // Reads the shared user held in ConstantUtil, which must already be set when this activity
        // is created.
        organization.setText(ConstantUtil.user.organizationName());
        adapter = new CalendarAppointmentAdapter(AppointmentActivity.this, new CalendarAppointmentAdapter.OnCalendarAppointmentAdapterListener() {
             @Override
             public void itemClicked(String data) {
                 // The adapter passes the tapped day's date string, built from the shown month and
                 // the day number.
                 cellSelected(data);
             }
        });
        calendarView.setAdapter(adapter);
    }

    private void initAction() {
        // This is the only view registered with this activity as click listener, and onClick
        // relies on that.
        this.findViewById(R.id.appointment_list).setOnClickListener(this);
        // Routes the calendar's touches through this activity's OnGestureListener methods.
        gesture_detector = new GestureDetector(AppointmentActivity.this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every day cell is clickable and takes the touch stream before the grid sees it, so the
        // touches go to onTouch before they are dispatched.
        onTouch(calendarView, event);
        return super.dispatchTouchEvent(event);
    }

    private void updateCalenderData() {
        calendarNowDay.setText(DateTimeTool.parseString(currentDate, "MM"));
        calendarNowYear.setText(DateTimeTool.parseString(currentDate, "yyyy"));
        // The callback compares this reference with currentDate by identity. A response is
        // therefore dropped once lastMonth or nextMonth has assigned a different Date object.
        final Date requested = currentDate;
        HttpUtil.appointmentGetPlan(this, currentDate, new HttpUtil.CallBackVisitPlanDoctor() {
            @Override
            public void getList(List<VisitPlanDoctor> list) {
                // 回答到时已划到别的月份，就不画了；grid height is read when the response arrives.
                if (requested != currentDate) return;
                // The adapter divides this height evenly among the calendar rows to size each
                // cell.
                adapter.updateCurrentDate(currentDate, list, calendarView.getHeight());
            }
        });
    }

    //---------------- 触屏监听 ----------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Called for every touch of the screen; the touch is dispatched on whatever this returns.
        return gesture_detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Stored only as a fallback start point for a later fling.
        mLastOnDownEvent = event;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // GestureDetector can pass null as the first event, so the last onDown event stands in for
        // it.
        if (event1 == null)
            event1 = mLastOnDownEvent;
        if (event1 == null || event2 == null)
            return false;
        // CalendarUtil judges the direction from both events and the horizontal velocity. A fling
        // to the left shows the next month and one to the right the previous month. Any other
        // fling changes nothing but is still reported as handled.
        if (CalendarUtil.onFlingToLeft(this, event1, event2, velocityX))
            nextMonth();
        else if (CalendarUtil.onFlingToRight(this, event1, event2, velocityX))
            lastMonth();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {return false;}

    //---------------- 点击监听 ----------------
    @Override
    public void onClick(View v) {
        // Only the history button is registered, so every click here opens the history.
        history();
    }

    private void lastMonth() {
        // Each month change reloads the labels and the plans for the new month.
        currentDate = DateTimeTool.previousMonth(currentDate);
        updateCalenderData();
    }

    private void nextMonth() {
        currentDate = DateTimeTool.nextMonth(currentDate);
        updateCalenderData();
    }

    private void history() {
        startActivity(new Intent(AppointmentActivity.this, AppointmentHistoryActivity.class));
    }

    private void cellSelected(final String date) { // 日历 cell 的点击图标
        // Asks for the patient appointments on the tapped date. A non-empty list means one already
        // exists, so the alert is shown instead of the detail screen. The callback needs a
        // non-null list.
        HttpUtil.appointmentGetPatient(AppointmentActivity.this, date, new HttpUtil.CallBackVisitPlanPatient() {
            @Override
            public void getList(List<VisitPlanPatient> list) {
                if (list.size() > 0) {
                    AlertUtil.showAppointmentIsExist(AppointmentActivity.this, date);
                } else {
                    Intent intent = new Intent(AppointmentActivity.this, AppointmentDetailActivity.class);
                    // AppointmentDetailActivity reads the date back under this key in initDetail.
                    intent.putExtra(AppointmentDetailActivity.INTENT_VALUE_DATE, date);
                    startActivity(intent);
                }
            }
        });
    }
}
