/*
 * Opens each roll-picker window from its createIntent, waits until its pickers are filled, picks
 * items the way a scroll would, and confirms, checking the result extra. open builds whichever
 * activity class the intent's component names, so one helper serves all three windows. pick sets
 * the value and then calls the change listener itself, because NumberPicker.setValue does not
 * notify the listener. shown reads the label at the current value, so these tests rely on value
 * being an index into the displayed values.
 */
package cn.lorvebex.dfusionlibrary.ui.window.rollpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 滚动选择窗口（整数、小数、值） */
@RunWith(RobolectricTestRunner.class)
public class RollPickerWindowTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 3..10 里从 5 开始，选 8 */
    @Test
    public void single() {
        Activity window = open(SingleRollPickerWindow.createIntent(context, 5, 3, 10, null));
        RollPickerView picker = picker(window, R.id.roll_picker_int);
        assertEquals("5", shown(picker));
        pick(picker, "8");
        assertEquals("8", confirm(window).getStringExtra(SingleRollPickerWindow.RESULT_INTENT_SELECTED_SINGLE));
    }

    /** 4.35 分成 4 和 35（不被截成 34）；选 2 和 7 得 2.07 */
    @Test
    public void decimal() {
        // With two decimal places, 4.35 splits into an integer wheel of 4 and a hundredths wheel
        // of 35; picking 2 and then 7 means 2 + 0.07 = 2.07.
        Activity window = open(DoubleRollPickerWindow.createIntent(context, 4.35, 0, 10, 2, null));
        RollPickerView integer = picker(window, R.id.roll_picker_integer), decimal = picker(window, R.id.roll_picker_decimal);
        assertEquals("4", shown(integer));
        assertEquals("35", shown(decimal));
        pick(integer, "2");
        pick(decimal, "7");
        assertEquals(2.07, confirm(window).getSerializableExtra(DoubleRollPickerWindow.RESULT_INTENT_SELECTED_DOUBLE));
    }

    /** 没有给数时从默认值开始 */
    @Test
    public void decimalWithoutNumber() {
        Activity window = open(DoubleRollPickerWindow.createIntent(context, null, 0, 10, 0, 10, "3"));
        assertEquals("3", shown(picker(window, R.id.roll_picker_integer)));
    }

    /** 显示文字，返回代码 */
    @Test
    public void value() {
        // Codes and labels are parallel arrays: the start code "2" shows the second label, and
        // picking the third label returns code "3".
        Activity window = open(ValueRollPickerWindow.createIntent(context, new String[]{"1", "2", "3"}, new String[]{"小学", "中学", "大学"}, "2"));
        RollPickerView picker = picker(window, R.id.roll_picker_int);
        assertEquals("中学", shown(picker));
        pick(picker, "大学");
        assertEquals("3", confirm(window).getStringExtra(ValueRollPickerWindow.RESULT_INTENT_RADIO_GROUP_RESULT));
    }

    private static Activity open(Intent intent) {
        try {
            // The class is found by the component's name; a missing class turns into a test
            // failure instead of a checked exception.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 窗口在后台线程里准备好再回到主线程填选项：先等它 */
    private static RollPickerView picker(Activity window, int id) {
        RollPickerView picker = window.findViewById(id);
        // Filling happens on a background thread and is handed back to the main thread, so until
        // then getDisplayedValues is null.
        AppSupport.idleUntil("the picker filled", () -> picker.getDisplayedValues() != null);
        return picker;
    }

    private static String shown(RollPickerView picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    /** 滚到这一项：NumberPicker 停下时通知监听 */
    private static void pick(RollPickerView picker, String text) {
        // The old value is read before setValue so the listener gets the true old and new values;
        // a label that is not present gives index -1.
        int old = picker.getValue(), index = Arrays.asList(picker.getDisplayedValues()).indexOf(text);
        picker.setValue(index);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, index);
    }

    private static Intent confirm(Activity window) {
        // Confirming must give RESULT_OK; the returned intent holds the extras each test checks.
        window.findViewById(R.id.window_bottom_forward).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        return shadowOf(window).getResultIntent();
    }
}
