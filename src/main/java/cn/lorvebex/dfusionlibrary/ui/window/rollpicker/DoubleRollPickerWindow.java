/*
 * Shows a bottom window where the user picks a decimal number from an integer wheel and a decimal
 * wheel. Callers build the launch Intent with createIntent, which stores the start value, ranges
 * and default text as extras. onCreate runs initView, initData and initEvent, and initData reads
 * the extras back and passes them to the view's init. setResult joins the view's current
 * integerPart and decimalPart into a double and returns it under RESULT_INTENT_SELECTED_DOUBLE.
 */
package cn.lorvebex.dfusionlibrary.ui.window.rollpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.List;

/**
 * 小数滚动选择界面
 *
 */
public class DoubleRollPickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>, DoubleRollPickerView> {
    @SuppressWarnings("unused")
    private static final String TAG = "DoubleRollPickerWindow";
    public static final String INTENT_SELECTED_DOUBLE = "INTENT_SELECTED_DOUBLE";
    public static final String INTENT_DOUBLE_INTEGER_MIN = "INTENT_DOUBLE_INTEGER_MIN";
    public static final String INTENT_DOUBLE_INTEGER_MAX = "INTENT_DOUBLE_INTEGER_MAX";
    public static final String INTENT_DOUBLE_DECIMAL_MIN = "INTENT_DOUBLE_DECIMAL_MIN";
    public static final String INTENT_DOUBLE_DECIMAL_MAX = "INTENT_DOUBLE_DECIMAL_MAX";
    public static final String INTENT_SELECTED_DOUBLE_DEFAULT = "INTENT_SELECTED_DOUBLE_DEFAULT";
    public static final String RESULT_INTENT_SELECTED_DOUBLE = "RESULT_INTENT_DOUBLE_SINGLE";

    private int integerPartMin;
    private int integerPartMax;
    private int decimalPartMin;
    private int decimalPartMax;
    private String defaultText;
    private String number;


    /**
     * Starts from 0, which the next overload turns into "0.0"; init replaces it with the default
     * unless 0 lies inside the integer range.
     */
    public static Intent createIntent(Context context, int integerMin, int integerMax, int decimalNumber, String defaultText) {
        return createIntent(context, 0, integerMin, integerMax, decimalNumber, defaultText);
    }

    /**
     * decimalNumber sets the decimal wheel size: 2 gives max 100 (two digits) and any other value
     * gives 10 (one digit). The view lowers these to 99 and 9.
     */
    public static Intent createIntent(Context context, double number, int integerMin, int integerMax, int decimalNumber, String defaultText) {
        return createIntent(context, String.valueOf(number), integerMin, integerMax, 0, decimalNumber != 2 ? 10 : 100, defaultText);
    }

    public static Intent createIntent(Context context, String number, int integerMin, int integerMax, int decimalMin, int decimalMax, String defaultText) {
        return new Intent(context, DoubleRollPickerWindow.class)
                .putExtra(INTENT_SELECTED_DOUBLE, number)
                .putExtra(INTENT_DOUBLE_INTEGER_MIN, integerMin)
                .putExtra(INTENT_DOUBLE_INTEGER_MAX, integerMax)
                .putExtra(INTENT_DOUBLE_DECIMAL_MIN, decimalMin)
                .putExtra(INTENT_DOUBLE_DECIMAL_MAX, decimalMax)
                .putExtra(INTENT_SELECTED_DOUBLE_DEFAULT, defaultText);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        number = intent.getStringExtra(INTENT_SELECTED_DOUBLE);
        // Missing extras fall back to 0.
        integerPartMin =  intent.getIntExtra(INTENT_DOUBLE_INTEGER_MIN, 0);
        integerPartMax =  intent.getIntExtra(INTENT_DOUBLE_INTEGER_MAX, 0);
        decimalPartMin =  intent.getIntExtra(INTENT_DOUBLE_DECIMAL_MIN, 0);
        decimalPartMax =  intent.getIntExtra(INTENT_DOUBLE_DECIMAL_MAX, 0);
        defaultText = intent.getStringExtra(INTENT_SELECTED_DOUBLE_DEFAULT);

        // init is called from the Runnable given to runUiThread, which is itself run through
        // runThread.
        runThread("DoubleRollPickerWindowinitData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // set data
                        containerView.init(
                                number,
                                integerPartMin,
                                integerPartMax,
                                decimalPartMin,
                                decimalPartMax,
                                defaultText);
                    }
                });
            }
        });
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        // A null part falls back to "0".
        String decimalText = containerView.decimalPart == null ? "0" : containerView.decimalPart;
        // two-digit decimal values are hundredths, so single digits need a leading zero
        if (decimalPartMax > 10 && decimalText.length() == 1) {
            decimalText = "0" + decimalText;
        }
        // Integer 3 and decimal 5 give "3.05" when decimalPartMax is 100 and "3.5" when it is 10.
        // This check uses the window's unadjusted max, not the view's 99 or 9.
        String reStr = (containerView.integerPart == null ? "0" : containerView.integerPart)
                + "." + decimalText;
        // A value of zero or below is sent as a null extra instead of a number, so picking 0.0
        // returns null.
        intent.putExtra(RESULT_INTENT_SELECTED_DOUBLE, Double.valueOf(reStr) > 0.0 ? Double.valueOf(reStr) : null);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected DoubleRollPickerView createView() {
        return new DoubleRollPickerView(context, getResources());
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
    public String getTitleName() {
        return "请选择";
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
