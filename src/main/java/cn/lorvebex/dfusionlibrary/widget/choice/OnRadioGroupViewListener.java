package cn.lorvebex.dfusionlibrary.widget.choice;

import android.widget.RadioButton;

/**
 * RadioGroupView 选项被点选的回调
 */
public interface OnRadioGroupViewListener {

    /**
     * @param v 控件
     * @param button 被选中的按钮
     * @param index 按钮序号
     */
    void onRadioGroupViewChanged(RadioGroupView v, RadioButton button, int index);
}
