/*
 * Shows a CalendarView in a bottom window and returns the picked dates through the activity
 * result. Every createIntent overload ends in the four-argument one, which stores the start date
 * as milliseconds, the initially selected DateModel list and the picker type as extras. initData
 * reads those extras back and hands them to containerView.init on the UI thread. When the window
 * is confirmed, setResult packs the selection into a new Intent under three keys whose value types
 * depend on the picker type.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatePickerWindow extends BaseViewBottomWindow<List<DateModel>, CalendarView> {
    private static final String TAG = DatePickerWindow.class.getSimpleName();

    private static final String INTENT_CURRENT_DATE = "INTENT_CURRENT_DATE";
    private static final String INTENT_DATE_LIST = "INTENT_DATE_LIST";
    private static final String INTENT_DATE_TYPE = "INTENT_DATE_TYPE";

    public static final String RESULT_INTENT_DATE = "RESULT_INTENT_DATE";
    public static final String RESULT_INTENT_DATE_STRING = "RESULT_INTENT_DATE_STRING";
    public static final String RESULT_DATE_DETAIL = "RESULT_DATE_DETAIL";

    private Date currentDate;
    private ArrayList<DateModel> list;
    private CalendarView.DatePickerType type;

    /**
     * 打开日期选择，type 为 CalendarView.DatePickerType 的序号（0 单选）；
     * 结果 RESULT_DATE_DETAIL 为 "yyyy-MM-dd"
     */
    public static void show(Activity activity, int type, int requestCode) {
        // The int is used as an ordinal index into values(), so a number outside the enum's range
        // throws ArrayIndexOutOfBoundsException before any Intent is built.
        activity.startActivityForResult(createIntent(activity, CalendarView.DatePickerType.values()[type]), requestCode);
    }

    public static Intent createIntent(Context context) {
        return createIntent(context, new Date());
    }

    public static Intent createIntent(Context context, Date date) {
        return createIntent(context, date, CalendarView.DatePickerType.SINGLE);
    }

    public static Intent createIntent(Context context, CalendarView.DatePickerType type) {
        return createIntent(context, new Date(), type);
    }

    public static Intent createIntent(Context context, Date date, CalendarView.DatePickerType type) {
        ArrayList<DateModel> list = new ArrayList<>();
        // Only SINGLE gets a preselected model, built from the given date; every other type starts
        // with an empty selection list.
        if (type == CalendarView.DatePickerType.SINGLE) {
            DateModel model = new DateModel();
            model.parseDateModel(date);
            list.add(model);
        }
        return createIntent(context, date, list, type);
    }

    /**
     * @param dateModelList 初始选中的日期
     */
    public static Intent createIntent(Context context, Date date, ArrayList<DateModel> dateModelList, CalendarView.DatePickerType type) {
        // The date goes in as a long and is turned back into a Date in initData; the list and the
        // enum go in as Serializable extras and are read back with getSerializableExtra.
        return new Intent(context, DatePickerWindow.class).putExtra(INTENT_CURRENT_DATE, date.getTime())
                .putExtra(INTENT_DATE_LIST, dateModelList)
                .putExtra(INTENT_DATE_TYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three init steps run after super.onCreate and in this fixed order.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        Date date = new Date();
        // When the extra is missing, the fallback is the current time.
        currentDate = new Date(intent.getLongExtra(INTENT_CURRENT_DATE, date.getTime()));
        list = (ArrayList<DateModel>) intent.getSerializableExtra(INTENT_DATE_LIST);
        type = (CalendarView.DatePickerType) intent.getSerializableExtra(INTENT_DATE_TYPE);
        // The call hops to a worker thread and straight back, so containerView.init always runs on
        // the UI thread.
        runThread(TAG + "initData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerView.init(currentDate, list, type);
                    }
                });
            }
        });
    }

    @Override
    protected void setResult() {
        // A new Intent replaces the field each time, so results from an earlier call never leak
        // into this one.
        intent = new Intent();
        // SINGLE returns the first selected DateModel itself. With nothing selected, it falls
        // through to the list path below, which ends in setResult(RESULT_CANCELED).
        if (type == CalendarView.DatePickerType.SINGLE) {
            List<DateModel> selectDateList = containerView.getSelectedItemList();
            if (selectDateList.size() > 0) {
                intent.putExtra(RESULT_INTENT_DATE, selectDateList.get(0));
                intent.putExtra(RESULT_INTENT_DATE_STRING, selectDateList.get(0).toString());
                intent.putExtra(RESULT_DATE_DETAIL, selectDateList.get(0).toString());
                setResult(RESULT_OK, intent);
                return;
            }
        }
        // Each model is prefixed with a comma: models A and B build ",A,B", and substring(1) below
        // trims it to "A,B".
        StringBuilder sb = new StringBuilder();
        for (DateModel model : containerView.getSelectedItemList()) {
            sb.append(",");
            sb.append(model.toString());
        }
        // The builder is empty only when nothing is selected, because every model adds at least a
        // comma.
        if (sb.length() > 0) {
            // Here RESULT_INTENT_DATE holds the whole list, whereas the SINGLE branch stores one
            // DateModel, so readers must be ready for either type.
            intent.putExtra(RESULT_INTENT_DATE, containerView.getSelectedItemList());
            intent.putExtra(RESULT_INTENT_DATE_STRING, sb.substring(1).toString());
            intent.putExtra(RESULT_DATE_DETAIL, sb.substring(1));
            setResult(RESULT_OK, intent);
        } else {
            // RESULT_CANCELED is returned when no date is selected.
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected CalendarView createView() {
        return new CalendarView(context, getResources(), contentHeight, contentTextSize);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getTitleName() {
        return "选择日期";
    }

    @Override
    public String getForwardName() {
        return null;
    }

    @Override
    public String getReturnName() {
        return null;
    }
}
