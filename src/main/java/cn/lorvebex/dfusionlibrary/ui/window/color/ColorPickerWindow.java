/*
 * Bottom-window activity that hosts ColorPickerView and returns the chosen colour to its caller. A
 * caller builds the launch intent with createIntent, optionally carrying a starting code. onCreate
 * reads that code and hands it to the view. setResult later packs the view's current code and its
 * label into the result intent.
 */
package cn.lorvebex.dfusionlibrary.ui.window.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.List;

public class ColorPickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>, ColorPickerView> {
    private static final String TAG = ColorPickerWindow.class.getSimpleName();

    /**
     * Extra keys: the first brings the starting code in, and the other two carry the chosen code
     * and its label back out.
     */
    public static String INTENT_COLOR_SELECTED = "INTENT_COLOR_SELECTED";
    public static String RESULT_INTENT_COLOR_SELECTED = "RESULT_INTENT_COLOR_SELECTED";// 选择的颜色代码
    public static String RESULT_INTENT_COLOR_SELECTED_LABEL = "RESULT_INTENT_COLOR_SELECTED_LABEl";// 选择的颜色中文

    private Byte currentColor;


    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * A null code leaves the extra out, so initData falls back to code 0.
     */
    public static Intent createIntent(Context context, Byte colorSelectedCode) {
        if (colorSelectedCode == null) {
            return new Intent(context, ColorPickerWindow.class);
        }
        return new Intent(context, ColorPickerWindow.class).putExtra(INTENT_COLOR_SELECTED, colorSelectedCode);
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
        // A missing extra reads as 0, so the view's null branch is never reached from this window.
        currentColor = intent.getByteExtra(INTENT_COLOR_SELECTED, (byte) 0);
        // init touches the view's widgets, so the call is handed to runUiThread inside the
        // runThread task.
        runThread(TAG + "initData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerView.init(currentColor);
                    }
                });
            }
        });
    }

    @Override
    protected void setResult() {
        // Both getters need init to have run, and the label getter indexes its array by the stored
        // code.
        intent = new Intent();
        intent.putExtra(RESULT_INTENT_COLOR_SELECTED, containerView.getCurrentColor());
        intent.putExtra(RESULT_INTENT_COLOR_SELECTED_LABEL, containerView.getCurrentColorLabel());
        // The result is always OK, and both extras come from the view's current selection.
        setResult(RESULT_OK, intent);
    }

    @Override
    protected ColorPickerView createView() {
        return new ColorPickerView(context, getResources());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getTitleName() {
        return "选择颜色";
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
