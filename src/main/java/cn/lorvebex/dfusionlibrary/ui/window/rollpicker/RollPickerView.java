/*
 * Wraps NumberPicker so it picks from a list of strings. setData maps the list onto indexes 0 to
 * size-1 and shows the texts. A scroll that changes the value hands data.get(newVal) to the
 * listener, so setData must run before any scroll.
 */
package cn.lorvebex.dfusionlibrary.ui.window.rollpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚动选择控件（基于 NumberPicker），按文字列表选择，滚动停在某项时回调 onSelect
 */
public class RollPickerView extends NumberPicker {

    private List<String> data;
    private onSelectListener listener;

    public RollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so items can only be scrolled,
        // not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onSelect(data.get(newVal));
                }
            }
        });
    }

    /**
     * 设置选项，选中第一项
     */
    public void setData(List<String> data) {
        this.data = data;
        // 先清空显示值，再改范围，避免旧的显示值长度不够
        setDisplayedValues(null);
        setMinValue(0);
        // For ["a", "b", "c"] the range is 0 to 2, one index per text.
        setMaxValue(data.size() - 1);
        setDisplayedValues(data.toArray(new String[0]));
        setValue(0);
        setWrapSelectorWheel(false);
    }

    /**
     * 选中第 index 项
     */
    public void setSelected(int index) {
        // NumberPicker.setValue does not fire the value-change listener, so choosing from code
        // never calls onSelect.
        setValue(index);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
