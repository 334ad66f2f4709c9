/*
 * Bottom window activity that collects one piece of text. show packs the title, maximum length and
 * input type into the intent and starts the window for a result. onCreate runs initView, initData
 * and initEvent in that order, and initView applies the type and length to the edit box. setResult
 * returns the typed text under RESULT_VALUE with RESULT_OK.
 */
package cn.lorvebex.dfusionlibrary.window.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.ui.base.BaseViewBottomWindow;

/**
 * 文字输入窗口，确定时返回 RESULT_VALUE
 */
public class InputWindow extends BaseViewBottomWindow<String, BaseView<String>> {

    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";
    private static final String INTENT_INPUT_TYPE = "INTENT_INPUT_TYPE";

    public static final String RESULT_VALUE = "RESULT_VALUE";

    private EditText vInput;

    public static void show(Activity activity, String title, int maxLength, int requestCode) {
        // Plain text is the default input type.
        show(activity, title, maxLength, InputType.TYPE_CLASS_TEXT, requestCode);
    }

    /**
     * @param maxLength 最多字数
     * @param inputType 输入类型（InputType）
     */
    public static void show(Activity activity, String title, int maxLength, int inputType, int requestCode) {
        activity.startActivityForResult(new Intent(activity, InputWindow.class)
                .putExtra(INTENT_TITLE, title)
                .putExtra(INTENT_MAX_LENGTH, maxLength)
                .putExtra(INTENT_INPUT_TYPE, inputType), requestCode);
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
        intent = getIntent();
        // vInput is only assigned inside the view's createView below, so that must have run before
        // it is used here.
        vInput.setInputType(intent.getIntExtra(INTENT_INPUT_TYPE, InputType.TYPE_CLASS_TEXT));
        // The filter caps the text at the given length. A missing extra gives a cap of 0.
        vInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intent.getIntExtra(INTENT_MAX_LENGTH, 0))});
    }

    @Override
    protected void setResult() {
        intent = new Intent();
        // The text is returned as typed, including an empty string.
        intent.putExtra(RESULT_VALUE, vInput.getText().toString());
        setResult(RESULT_OK, intent);
    }

    @Override
    protected BaseView<String> createView() {
        return new BaseView<String>(context, getResources()) {
            @Override
            public View createView(LayoutInflater inflater) {
                convertView = inflater.inflate(R.layout.window_input, null);
                vInput = findViewById(R.id.window_input_edit);
                return convertView;
            }

            @Override
            public void bindView(String data) {
            }
        };
    }

    @Override
    public String getTitleName() {
        // The title comes straight from the extra set in show, so it is null when the window is
        // started without it.
        return getIntent().getStringExtra(INTENT_TITLE);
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
