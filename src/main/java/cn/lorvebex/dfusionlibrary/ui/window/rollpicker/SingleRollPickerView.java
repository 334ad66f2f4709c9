/*
 * Shows a roll picker of consecutive integers from min to max, held as strings, and keeps the
 * chosen one in the package-visible field number for the owning window to read back. init drives
 * everything. It orders the bounds and settles the default. Then initWidget fills the list and
 * sets the selection, and initAction attaches the listener, so number holds an in-range value even
 * if the user never scrolls.
 */
package cn.lorvebex.dfusionlibrary.ui.window.rollpicker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.ArrayList;
import java.util.List;

public class SingleRollPickerView extends
        BaseView<List<Entry<Integer, String>>> {


    private RollPickerView vRollPickerView;
    private int min, max;
    String number;
    private String defaultText;//可以在min即max之间可控制默认值，当不合法时默认值是min

    SingleRollPickerView(Activity context, Resources resources) {
        super(context, resources);
    }

    final void init(String number, int min, int max, String defaultText) {
        this.number = number;
        // Swapped bounds are accepted: init(..., 9, 3, ...) stores min 3 and max 9. Equal bounds
        // take the else branch and give a one-item list.
        if (max > min) {
            this.min = min;
            this.max = max;
        } else {
            this.min = max;
            this.max = min;
        }
        if (defaultText != null) {
            // A non-numeric defaultText makes Integer.valueOf throw NumberFormatException here.
            if (!(Integer.valueOf(defaultText) >= this.min && Integer.valueOf(defaultText) <= this.max)) {
                defaultText = String.valueOf(this.min);
            }
        } else {
            defaultText = String.valueOf(this.min);
        }
        this.defaultText = defaultText;
        initWidget();
        initAction();
    }

    private void initWidget() {
        vRollPickerView = (RollPickerView) findViewById(R.id.roll_picker_int);

        final List<String> data = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            data.add(String.valueOf(i));
        }
        vRollPickerView.setData(data);
        // An incoming number outside the range falls back to the default. For example, the "-1"
        // from the two-int createIntent, with a range of 1 to 10 and no default, becomes "1".
        if (number == null || Integer.valueOf(number) > max || Integer.valueOf(number) < min) {
            number = defaultText;
        }
        vRollPickerView.setSelected(data.indexOf(number));
    }

    private void initAction() {

        vRollPickerView.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Each selection overwrites number with the picked string, which is what the
                // window returns.
                number = text;
            }
        });
    }


    @Override
    public View createView(LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.view_roll_picker_single, null);
        return convertView;
    }

    @Override
    public void bindView(List<Entry<Integer, String>> data) {
    }
}
