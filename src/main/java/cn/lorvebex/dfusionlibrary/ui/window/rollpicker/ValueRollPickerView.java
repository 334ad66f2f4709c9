/*
 * Shows a roll picker of display labels and tracks the code at the same index in a parallel codes
 * array, exposing it as currentCode for the owning window. init stores the arrays and the
 * requested code. initWidget fills the list and selects the label that matches that code, and
 * initAction keeps currentLabel and currentCode in step as the user scrolls. codes and labels must
 * share one order, and codes must be at least as long as labels, because a label's index is used
 * directly into codes.
 */
package cn.lorvebex.dfusionlibrary.ui.window.rollpicker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.ArrayList;
import java.util.List;

public class ValueRollPickerView extends BaseView<List<Entry<Integer, String>>> {


    private RollPickerView vRollPickerView;
    private String[] codes, labels;
    public String currentCode;
    private String currentLabel;

    ValueRollPickerView(Activity context, Resources resources) {
        super(context, resources);
    }

    final void init(String[] codes, String[] labels, String currentCode) {
        this.codes = codes;
        this.labels = labels;
        // A null code leaves currentCode as it was. On the first init that is still null, getIndex
        // finds no match, and the first pair is selected.
        if (currentCode != null) {
            this.currentCode = currentCode;
        }
        initWidget();
        initAction();
    }

    private void initWidget() {
        vRollPickerView = (RollPickerView) findViewById(R.id.roll_picker_int);
        ViewGroup.LayoutParams params = vRollPickerView.getLayoutParams();
        // LayoutParams height is a raw pixel count, not density-independent.
        params.height = 180;
        vRollPickerView.setLayoutParams(params);
        final List<String> data = new ArrayList<>();
        for (String label : labels) {
            data.add(label);
        }
        vRollPickerView.setData(data);
        // currentLabel is only derived when still null, as on the first init, so the requested
        // code decides the initial selection.
        if (currentLabel == null) {
            int index = getIndex(codes, currentCode);
            if (index != -1) {
                currentLabel = labels[index];
            } else {
                currentLabel = labels[0];
                currentCode = codes[0];
            }
        }
        vRollPickerView.setSelected(data.indexOf(currentLabel));
    }

    private void initAction() {

        vRollPickerView.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                currentLabel = text;
                // Duplicate labels resolve to their first occurrence, so the code paired with the
                // earlier duplicate is reported.
                int index = getIndex(labels, currentLabel);
                if (index != -1) {
                    currentCode = codes[index];
                }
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

    /**
     * Linear scan that returns the first index whose element equals str, or -1 when none does,
     * including when str is null.
     */
    private int getIndex(String[] strs, String str) {
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }
}
