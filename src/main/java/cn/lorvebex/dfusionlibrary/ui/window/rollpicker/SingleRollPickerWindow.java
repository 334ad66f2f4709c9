/*
 * Hosts SingleRollPickerView in a bottom window started by an Intent and returns the chosen
 * integer as a string. Each createIntent overload ends in the String version, which packs the
 * current value, the bounds and the default into extras. initData unpacks them during onCreate and
 * hands them to containerView.init through runThread and then runUiThread. setResult builds the
 * reply from the view's number field under RESULT_INTENT_SELECTED_SINGLE with RESULT_OK.
 */
package cn.lorvebex.dfusionlibrary.ui.window.rollpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.List;

public class SingleRollPickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>, SingleRollPickerView> {
    private static final String TAG = "SingleRollPickerWindow";
    public static final String INTENT_SELECTED_SINGLE = "INTENT_SELECTED_SINGLE";
    public static final String INTENT_SINGLE_MIN = "INTENT_SINGLE_MIN";
    public static final String INTENT_SINGLE_MAX = "INTENT_SINGLE_MAX";
    public static final String INTENT_SELECTED_SINGLE_DEFAULT = "INTENT_SELECTED_SINGLE_DEFAULT";
    public static final String RESULT_INTENT_SELECTED_SINGLE = "RESULT_INTENT_SELECTED_SINGLE";
    private int min, max;
    private String number;
    private String defaultText;

    public static Intent createIntent(Context context, int min, int max) {
        // The "-1" with a null default opens the picker on min, unless -1 itself lies inside the
        // range (for example min -5), in which case -1 stays selected.
        return createIntent(context, "-1", min, max, null);
    }

    public static Intent createIntent(Context context, int number, int min, int max, String defaultText) {
        return createIntent(context, String.valueOf(number), min, max, defaultText);
    }

    public static Intent createIntent(Context context, String number, int min, int max, String defaultText) {
        return new Intent(context, SingleRollPickerWindow.class)
                .putExtra(INTENT_SELECTED_SINGLE, number)
                .putExtra(INTENT_SINGLE_MIN, min)
                .putExtra(INTENT_SINGLE_MAX, max)
                .putExtra(INTENT_SELECTED_SINGLE_DEFAULT, defaultText);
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
        number = intent.getStringExtra(INTENT_SELECTED_SINGLE);
        // Missing bounds read as 0. An Intent not built by createIntent therefore gives a
        // single-entry picker showing "0", because a null number and a null default both fall back
        // to min.
        min = intent.getIntExtra(INTENT_SINGLE_MIN, 0);
        max = intent.getIntExtra(INTENT_SINGLE_MAX, 0);
        defaultText = intent.getStringExtra(INTENT_SELECTED_SINGLE_DEFAULT);
        runThread(TAG + "initData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // min and max are passed as received, possibly reversed; the view swaps
                        // them itself.
                        containerView.init(number, min, max, defaultText);
                    }
                });
            }
        });
    }

    @Override
    public String getTitleName() {
        return "请选择";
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

    @Override
    protected void setResult() {
        intent = new Intent();
        // number is a String, so the caller must read this extra with getStringExtra, not
        // getIntExtra.
        intent.putExtra(RESULT_INTENT_SELECTED_SINGLE, containerView.number);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected SingleRollPickerView createView() {
        return new SingleRollPickerView(context, getResources());
    }

}
