/*
 * Hosts ValueRollPickerView in a bottom window for picking one of a fixed set of code/label pairs,
 * and returns the chosen code. createIntent packs the parallel codes and labels arrays plus the
 * preselected code into extras. initData reads them back during onCreate and passes them to
 * containerView.init through runThread and then runUiThread. setResult replies with RESULT_OK and
 * the view's currentCode under RESULT_INTENT_RADIO_GROUP_RESULT.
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
 * 主要用于值不连续，如性别，文化程度一类
 */
public class ValueRollPickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>, ValueRollPickerView> {
    private static final String TAG = "RadioGroupWindow";
    public static final String INTENT_RADIO_GROUP_CODES =
            "INTENT_RADIO_GROUP_CODES";
    public static final String INTENT_RADIO_GROUP_LABELS =
            "INTENT_RADIO_GROUP_LABELS";
    public static final String INTENT_RADIO_GROUP_CURRENT_CODE =
            "INTENT_RADIO_GROUP_CURRENT_CODE";
    public static final String RESULT_INTENT_RADIO_GROUP_RESULT =
            "RESULT_INTENT_RADIO_GROUP_RESULT";
    private String[] codes;
    private String[] labels;
    private String currentCode;

    /**
     * currentCode may be null or absent from codes; the view then selects the first pair instead
     * of rejecting it.
     */
    public static Intent createIntent(Context context, String[] codes, String[] labels, String currentCode) {
        return new Intent(context, ValueRollPickerWindow.class)
                .putExtra(INTENT_RADIO_GROUP_CODES, codes)
                .putExtra(INTENT_RADIO_GROUP_LABELS, labels)
                .putExtra(INTENT_RADIO_GROUP_CURRENT_CODE, currentCode);
    }

    public static Intent createIntent(Context context, String[] codes, String[] labels) {
        // Preselects the first code, so codes must hold at least one element or this throws
        // ArrayIndexOutOfBoundsException.
        return createIntent(context, codes, labels, codes[0]);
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
        codes = intent.getStringArrayExtra(INTENT_RADIO_GROUP_CODES);
        labels = intent.getStringArrayExtra(INTENT_RADIO_GROUP_LABELS);
        // A missing extra leaves currentCode null, which the view treats like an unknown code and
        // replaces with codes[0].
        currentCode = intent.getStringExtra(INTENT_RADIO_GROUP_CURRENT_CODE);
        runThread(TAG + "initData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerView.init(codes, labels, currentCode);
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
        // The result is a code, not a label. With codes {"1","2"} and labels {"A","B"}, picking
        // "B" finds index 1 and returns "2".
        intent.putExtra(RESULT_INTENT_RADIO_GROUP_RESULT, containerView.currentCode);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected ValueRollPickerView createView() {
        return new ValueRollPickerView(context, getResources());
    }

}
