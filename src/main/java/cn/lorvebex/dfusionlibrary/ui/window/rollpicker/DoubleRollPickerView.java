/*
 * Builds a two-wheel picker for a decimal number, with one RollPickerView for the integer part and
 * one for the decimal part. init first settles the integer and decimal ranges and the default
 * text. It then splits the starting number into integerPart and decimalPart and calls initWidget
 * and initAction in that order. initWidget fills both wheels and selects the matching rows, and
 * initAction attaches listeners that keep both fields current for the owning window to read.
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

public class DoubleRollPickerView extends BaseView<List<Entry<Integer, String>>> {
    private String defaultText;
	private int integerPartMin;
	private int integerPartMax;
	private int decimalPartMin;
	private int decimalPartMax;
	/**
	 * Package-visible so the window can read the current selection; init and the wheel listeners
	 * overwrite this starting value.
	 */
	String integerPart = "100";
	String decimalPart = "100";
	private RollPickerView vIntegerPart;
    private RollPickerView vDecimalPart;

	DoubleRollPickerView(Activity activity, Resources resources) {
		super(activity, resources);
	}

	/**
	 * defaultValue, if not null, must parse as an int and number must parse as a double, otherwise
	 * Integer.valueOf or Double.valueOf throws NumberFormatException.
	 */
	final void init(String number, int integerMin, int integerMax, 
                    int decimalMin, int decimalMax, String defaultValue) {

		//判断大小
        if (integerMax > integerMin) {
            // Reversed bounds are swapped, so a call with 10 and 1 still yields the range 1 to 10.
            this.integerPartMin = integerMin;
            this.integerPartMax = integerMax;
        } else {
            this.integerPartMin = integerMax;
            this.integerPartMax = integerMin;
        }
        this.decimalPartMin = decimalMin;
        // A max that is a multiple of ten drops to the largest value below it, so 10 gives decimal
        // rows up to 9 and 100 gives rows up to 99.
        this.decimalPartMax = decimalMax % 10 == 0 ? decimalMax - 1 : decimalMax;

        if (defaultValue != null && Integer.valueOf(defaultValue) >= integerPartMin
                && Integer.valueOf(defaultValue) <= integerPartMax) {
            this.defaultText = defaultValue;
        } else {
            // Without a default inside the integer range, the lowest integer is used.
            this.defaultText = String.valueOf(this.integerPartMin);
		}
		// A missing number, or one outside the integer range, is replaced by the default text.
		if (null == number || Double.valueOf(number) < integerPartMin || Double.valueOf(number) > integerPartMax) {
            number = this.defaultText;
        }
		//判断是否要转换

		if (null != number && 0 < number.length()) {

			// One decimal digit: 3.46 times 10 rounds to 35, giving integer part 3 and decimal
			// part 5.
			if(decimalPartMax<10) {
                integerPart = String.valueOf(((int) Math.round(Double.valueOf(number) * 10)) / 10);
                decimalPart = String.valueOf(((int) Math.round(Double.valueOf(number) * 10)) % 10);
            }else if(decimalPartMax<100){
                // Two decimal digits: 3.05 times 100 rounds to 305, giving 3 and 5, with no
                // leading zero, which matches the unpadded wheel labels.
                integerPart = String.valueOf(((int) Math.round(Double.valueOf(number) * 100)) / 100);
                decimalPart = String.valueOf(((int) Math.round(Double.valueOf(number) * 100)) % 100);
			}

		}

		initWidget();
		initAction();
	}

	private void initWidget() {
        vIntegerPart = (RollPickerView) findViewById(R.id.roll_picker_integer);
        vDecimalPart = (RollPickerView) findViewById(R.id.roll_picker_decimal);
        List<String> integerPartList = new ArrayList<>();
        for(int i=integerPartMin;i<=integerPartMax;i++) {
            integerPartList.add(String.valueOf(i));
        }
        vIntegerPart.setData(integerPartList);
        if(null == integerPart) integerPart = this.defaultText;
        // The row is chosen by matching label text, so integerPart must equal one of the generated
        // strings.
        vIntegerPart.setSelected(integerPartList.indexOf(integerPart));
        List<String> decimalPartList = new ArrayList<>();
        for(int i=decimalPartMin;i<=decimalPartMax;i++) {
            decimalPartList.add(String.valueOf(i));
        }
        vDecimalPart.setData(decimalPartList);
        vDecimalPart.setSelected((null==decimalPart) ? 0 : decimalPartList.indexOf(decimalPart));
	}

	private void initAction() {
        // Each wheel change overwrites its field, and the window reads these fields when building
        // its result.
        vIntegerPart.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                integerPart = text;
            }
        });
        vDecimalPart.setOnSelectListener(new RollPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                decimalPart = text;
            }
        });
	}

	@Override
	public View createView(LayoutInflater inflater) {
		convertView = inflater.inflate(R.layout.view_roll_picker_double, null);
		return convertView;
	}

	@Override
    public void bindView(List<Entry<Integer, String>> data) {
	}

}
