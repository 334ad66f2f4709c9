/*
 * Lays out a title above a RadioGroup whose buttons are built from a string list. setValues
 * rebuilds the buttons, and setDataChecked and getDataChecked match the selection by button text.
 * A user click reports the button and its list index to the listener.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 带标题的单选组，选中值为选中按钮的文字
 */
public class RadioGroupView extends LinearLayout {

    private TextView vTitle;
    private RadioGroup vRadioGroup;
    private OnRadioGroupViewListener listener;

    public RadioGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        vTitle = new TextView(context);
        vRadioGroup = new RadioGroup(context);
        addView(vTitle);
        addView(vRadioGroup);
    }

    public void setTitleText(String title) {
        vTitle.setText(title);
    }

    public void setOnRadioGroupViewListener(OnRadioGroupViewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置选项，每项一个按钮，清空选中
     */
    public void setValues(List<String> values) {
        vRadioGroup.removeAllViews();
        for (int i = 0; i < values.size(); i++) {
            final RadioButton button = new RadioButton(getContext());
            final int index = i;
            button.setText(values.get(i));
            // Each button needs its own id, because RadioGroup.check and getCheckedRadioButtonId
            // work by id.
            button.setId(View.generateViewId());
            // 只有用户点选时回调
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // index is the button's position in the list given to setValues. check()
                        // from setDataChecked does not go through onClick, so it never reaches
                        // here.
                        listener.onRadioGroupViewChanged(RadioGroupView.this, button, index);
                    }
                }
            });
            vRadioGroup.addView(button);
        }
    }

    /**
     * 选中文字为 value 的按钮，空或没有该项时清空选中
     */
    public void setDataChecked(String value) {
        // Clearing first means a null or unmatched value leaves nothing checked. If two buttons
        // share the text, each is checked in turn and the last one stays checked.
        vRadioGroup.clearCheck();
        for (int i = 0; i < vRadioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) vRadioGroup.getChildAt(i);
            if (button.getText().toString().equals(value)) {
                vRadioGroup.check(button.getId());
            }
        }
    }

    /**
     * @return 选中按钮的文字，没有选中时为 ""
     */
    public String getDataChecked() {
        // With no selection the id is -1, which findViewById resolves to null, giving "".
        RadioButton button = findViewById(vRadioGroup.getCheckedRadioButtonId());
        return button == null ? "" : button.getText().toString();
    }
}
