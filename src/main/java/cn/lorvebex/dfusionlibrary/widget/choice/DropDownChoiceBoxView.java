/*
 * Shows an optional title, a Spinner of options parsed from one comma-separated string, and a
 * colored bottom line. The constructor reads the XML attributes into fields, and onFinishInflate
 * applies them. setValues builds the adapter and installs a selection listener. That listener
 * styles the shown item with the textSize and textColor fields and records its position in
 * currentIndex. getDataChecked and setDataChecked read currentIndex to turn the index into an
 * option string and back.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.util.DensityTool;

public class DropDownChoiceBoxView extends LinearLayout {

    private TextView textView_title;
    private Spinner spinner_value;
    private TextView textView_bottom_line;
    private String[] optionArray;
    /**
     * -1 means no selection has been reported for the current options; any other value indexes
     * optionArray.
     */
    private int currentIndex = -1;

    /**
     * Passed to String.split, which treats it as a regular expression; a comma has no special
     * meaning there.
     */
    private static final String REGEX = ",";

    private String title;
    private String values;
    private int bottomLineColor;
    private float textSize;
    private int textColor;

    /**
     * Views created in code get no inflation callback, so onFinishInflate is called here.
     */
    public DropDownChoiceBoxView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DropDownChoiceBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_widget_drop_down_choice_box, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownChoiceBoxView);
        title = a.getString(R.styleable.DropDownChoiceBoxView_dd_title);
        values = a.getString(R.styleable.DropDownChoiceBoxView_dd_values);
        bottomLineColor = a.getColor(R.styleable.DropDownChoiceBoxView_dd_bottom_line_color, Color.parseColor("#d3d3d3"));
        // Kept in pixels. onFinishInflate does not apply this size or textColor to the title; both
        // reach the spinner's shown item only through the selection listener.
        textSize = a.getDimension(R.styleable.DropDownChoiceBoxView_dd_text_size, DensityTool.sp2px(getContext(), 14));
        textColor = a.getColor(R.styleable.DropDownChoiceBoxView_dd_text_color, Color.parseColor("#333333"));

        a.recycle();
    }

    /**
     * View元素初始化完毕调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView_title = (TextView) findViewById(R.id.widget_drop_down_choice_box_title);
        spinner_value = (Spinner) findViewById(R.id.widget_drop_down_choice_box_spinner);
        textView_bottom_line = (TextView) findViewById(R.id.widget_input_bottom_line);

        setTitleText(title);
        setValues(values);
        setBottomLineColor(bottomLineColor);
    }

    /**
     * 设置title
     */
    public void setTitleText(String title) {
        // Null or empty hides the title with GONE, so it takes no space.
        if (title != null && title.length() > 0) {
            textView_title.setText(title);
            textView_title.setVisibility(View.VISIBLE);
        } else {
            textView_title.setVisibility(View.GONE);
        }
    }

    /**
     * 设置ItemList
     */
    public void setValues(String values) {
        // Null or empty leaves the previous options, adapter and listener in place.
        if (values != null && values.length() > 0) {
            // For example, "Low,Mid,High" gives three options. split drops trailing empty strings,
            // so "A,B," gives two options, while "A,,B" keeps an empty middle option.
            this.optionArray = values.split(REGEX);
            // The new options have no reported selection yet.
            currentIndex = -1;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, this.optionArray);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spinner_value.setAdapter(adapter);
            // Shows the first option; currentIndex becomes 0 only once the listener below reports
            // it.
            spinner_value.setSelection(0, true);
            spinner_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // textColor and textSize are read each time an item is selected, so later
                    // setter calls reach the spinner text at the next selection.
                    TextView textView = (TextView) view;
                    textView.setTextColor(textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
                    // setTextAlignment exists from API 17, so older versions keep the default
                    // alignment.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                    }
                    // currentIndex changes only through this callback, setDataChecked or new values.
                    currentIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * 获取数据绑定值
     */
    public String getDataChecked() {
        // For example, with options Low,Mid,High and position 2 reported, this returns "High".
        if (currentIndex != -1) {
            return this.optionArray[currentIndex];
        }
        return null;
    }

    /**
     * 设置选中的索引位置
     */
    public void setDataChecked(String value) {
        if(value != null) {
            // The loop does not stop at a match, so with duplicate options the last one wins. With
            // no match, currentIndex keeps its previous value. The loop relies on setValues having
            // filled optionArray.
            for (int i = 0; i < this.optionArray.length; i++) {
                if(value.equals(this.optionArray[i])) {
                    currentIndex = i;
                }
            }
            spinner_value.setSelection(currentIndex);
        }
    }

    /**
     * 设置底部线条颜色
     */
    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
        this.textView_bottom_line.setBackgroundColor(this.bottomLineColor);
    }

    /**
     * 设置TextSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // Applies to the title at once; the spinner item picks up the new size only at its next
        // selection.
        this.textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
    }

    /**
     * 设置TextColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Like the size, the new color reaches the spinner item only when the listener next runs.
        this.textView_title.setTextColor(this.textColor);
    }
}
