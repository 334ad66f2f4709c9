/*
 * Shows one styled CheckBox inflated from a layout and maps its checked state to a Byte value of 1
 * or null. The constructor reads the title, text size, color and line height from XML attributes
 * into fields, and onFinishInflate finds the CheckBox and passes those fields through the setters.
 * Only setTitleText draws anything: it sets the text and calls setStyle, which reads the size,
 * color and height fields. The other setters therefore change nothing on screen until setTitleText
 * runs again.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.util.DensityTool;

public class ChoiceBoxView extends LinearLayout {

    private CheckBox checkBox;

    private String title;
    private boolean editable;
    private float textSize;
    private int textColor;
    private int lineHeight;

    /**
     * Views created in code get no inflation callback, so onFinishInflate is called here.
     */
    public ChoiceBoxView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public ChoiceBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_widget_choice_box, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChoiceBoxView);
        title = a.getString(R.styleable.ChoiceBoxView_cb_title);
        editable = a.getBoolean(R.styleable.ChoiceBoxView_cb_editable, true);
        // getDimension returns pixels, so both the attribute and the 22 dp fallback end up as a
        // pixel height.
        lineHeight = (int) a.getDimension(R.styleable.ChoiceBoxView_cb_line_height, DensityTool.dip2px(context, 22));
        // Held in pixels like the line height; setStyle passes it through px2sp before applying it
        // with the SP unit.
        textSize = a.getDimension(R.styleable.ChoiceBoxView_cb_text_size, DensityTool.sp2px(getContext(), 14));
        textColor = a.getColor(R.styleable.ChoiceBoxView_cb_text_color, Color.parseColor("#333333"));

        a.recycle();
    }

    /**
     * View元素初始化完毕调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkBox = (CheckBox) findViewById(R.id.widget_check_box);

        // setTitleText runs before the three setters below, so the style is built from the values
        // the constructor read; the setters then store those same values again.
        setTitleText(title);
        setTextSize(textSize);
        setTextColor(textColor);
        setEditable(editable);
        setLineHeight(lineHeight);
    }

    /**
     * 设置title
     */
    public void setTitleText(String title) {
        this.checkBox.setText(title);
        setStyle(this.checkBox);
    }

    /**
     * 设置是否被选择
     */
    public void setDataChecked(Byte checked) {
        // Only the value 1 checks the box; null, 0 or any other byte clears it.
        if (checked != null && checked == 1) {
            this.checkBox.setChecked(true);
        } else {
            this.checkBox.setChecked(false);
        }
    }

    /**
     * 获取数据绑定值
     */
    public Byte getDataChecked() {
        // An unchecked box yields null and never 0, so setDataChecked(0) followed by
        // getDataChecked() returns null.
        if (this.checkBox.isChecked()) {
            return 1;
        }
        return null;
    }

    /**
     * 样式设置
     */
    private void setStyle(CheckBox checkBox) {
        checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_widget_check_box));
        checkBox.setHeight(this.lineHeight);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        // The 10 is raw pixels, not scaled by screen density.
        checkBox.setPadding(10, 0, 0, 0);
        checkBox.setTextColor(this.textColor);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
    }

    /**
     * 设置是否可修改
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 设置TextSize
     */
    public void setTextSize(float textSize) {
        // Stores only; setStyle reads this field, so the CheckBox changes at the next setTitleText
        // call.
        this.textSize = textSize;
    }

    /**
     * 设置TextColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置ItemHeight
     */
    public void setLineHeight(int lineHeight) {
        // Stored in pixels and applied as the CheckBox height only when setTitleText next calls
        // setStyle.
        this.lineHeight = lineHeight;
    }
}
