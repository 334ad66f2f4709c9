/*
 * Bottom-window activity that lets the user pick a time and hands it back to the caller. A caller
 * starts it with an hour and minute as string extras, or the current time if none is given. On
 * create it reads those extras and initialises the TimePickerView on the UI thread. When the
 * result is set, it reads the view's live hour and minute fields and returns them both as ints and
 * as a zero-padded "HH:mm" string.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.Calendar;
import java.util.List;

public class TimePickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>,TimePickerView> {

    private String hour, minute;

    private static final String TAG = "TimePickerWindow";
    public static final String INTENT_SELECTED_TIME_HOUR = "INTENT_SELECTED_TIME_HOUR";
    public static final String INTENT_SELECTED_TIME_MINTUE = "INTENT_SELECTED_TIME_MINTUE";

    public static final String RESULT_INTENT_TIME_HOUR = "RESULT_INTENT_TIME_HOUR";
    public static final String RESULT_INTENT_TIME_MINTUE = "RESULT_INTENT_TIME_MINTUE";
    public static final String RESULT_INTENT_TIME = "RESULT_INTENT_TIME";

    /**
     * 打开时间选择，time 为 "HH:mm"，为空时取当前时间；结果 RESULT_INTENT_TIME 为 "HH:mm"
     */
    public static void show(Activity activity, String time, int requestCode) {
        // A non-empty time is split on ':', so "7:30" gives hour "7" and minute "30"; the string
        // must contain a colon, or reading index 1 throws.
        activity.startActivityForResult(TextUtils.isEmpty(time) ? createIntent(activity)
                : createIntent(activity, time.split(":")[0], time.split(":")[1]), requestCode);
    }

    public static Intent createIntent(Context context) {
        Calendar now;
        now = Calendar.getInstance();
        // HOUR_OF_DAY gives 0–23, which suits the picker's 24-hour mode; both numbers are turned
        // into strings to match the other overload.
        return createIntent(context, now.get(Calendar.HOUR_OF_DAY) + "",now.get(Calendar.MINUTE) + "");
    }

    public static Intent createIntent(Context context, String hour, String minute) {
        return new Intent(context, TimePickerWindow.class)
                .putExtra(INTENT_SELECTED_TIME_HOUR, hour)
                .putExtra(INTENT_SELECTED_TIME_MINTUE, minute);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        hour = intent.getStringExtra(INTENT_SELECTED_TIME_HOUR);
        minute = intent.getStringExtra(INTENT_SELECTED_TIME_MINTUE);
        // init is not called directly: it is run through runUiThread inside runThread because it
        // works on the picker's views.
        runThread("TimePickerWindowinitData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerView.init(hour, minute);
                    }
                });
            }
        });
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        // These fields hold the latest value from the view's time-change listener, or the starting
        // time if the user changed nothing.
        intent.putExtra(RESULT_INTENT_TIME_HOUR, containerView.hour);
        intent.putExtra(RESULT_INTENT_TIME_MINTUE, containerView.minute);
        // 另以 "HH:mm" 字符串返回
        intent.putExtra(RESULT_INTENT_TIME, String.format("%02d:%02d", containerView.hour, containerView.minute));
        setResult(RESULT_OK, intent);
    }

    @Override
    protected TimePickerView createView() {
        // The view is built from this activity's context and resources; the base window supplies
        // it as containerView.
        return new TimePickerView(context, getResources());
    }

    @Override
    public String getTitleName() {
        return "选择时间";
    }

    @Override
    public String getForwardName() {
        return null;
    }

    @Override
    public String getReturnName() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
