/*
 * Shows eight colour buttons, each paired with a marker view, and tracks which colour code is
 * chosen. The hosting window calls init with a starting code once createView has inflated the
 * layout. init then finds every widget, attaches the click handlers and marks the starting colour.
 * Both init and each click route through changeStyle, which clears all buttons and markers before
 * highlighting one pair, so after init exactly one pair shows as chosen. currentColor is the
 * shared state: clicks write it, and the window reads it through getCurrentColor and
 * getCurrentColorLabel when it builds its result.
 */
package cn.lorvebex.dfusionlibrary.ui.window.color;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.util.List;

/**
 * The list type parameter is not used here: bindView ignores its data, and the starting state
 * arrives through init instead.
 */
public class ColorPickerView extends BaseView<List<Entry<Integer, String>>> {
    /**
     * One button per colour, in the same order as colorData; setSelected marks the chosen one.
     */
    private ImageButton vColorNone;
    private ImageButton vColorDeepBlue;
    private ImageButton vColorOrange;
    private ImageButton vColorYellow;
    private ImageButton vColorGreen;
    private ImageButton vColorCyan;
    private ImageButton vColorBlue;
    private ImageButton vColorPurple;

    /**
     * Marker views paired with the buttons; only the marker for the chosen colour is VISIBLE, the
     * rest are GONE.
     */
    private View vNone;
    private View vDeepBlue;
    private View vOrange;
    private View vYellow;
    private View vGreen;
    private View vCyan;
    private View vBlue;
    private View vPurple;

    /**
     * Each code equals its own index, so a code can index colorLabel directly. The two arrays are
     * parallel and must keep the same length and order, because initData, the click handlers and
     * getCurrentColorLabel all rely on position.
     */
    private Byte[] colorData = {0, 1, 2, 3, 4, 5, 6, 7};
    private String[] colorLabel = {"无", "深蓝", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色"};
    /**
     * Null until init runs; init replaces a null argument with code 0.
     */
    private Byte currentColor;

    Byte getCurrentColor() {
        return currentColor;
    }

    /**
     * Uses the code as an array index, so init must have run and the code must lie within 0 to 7;
     * for example, code 3 returns the fourth label.
     */
    String getCurrentColorLabel() {
        return colorLabel[currentColor];
    }

    ColorPickerView(Activity context, Resources resources) {
        super(context, resources);
    }

    /**
     * Must run after createView, because initWidget looks the widgets up in the inflated layout.
     * The order matters: widgets must be found before listeners are attached and before initData
     * styles one of them.
     */
    final void init(Byte selectedColor) {
        if (selectedColor == null) {
            currentColor = colorData[0];
        } else {
            currentColor = selectedColor;
        }
        initWidget();
        initAction();
        initData();
    }

    /**
     * Maps the code to its label by scanning the parallel arrays, then picks the button pair by
     * label. A code not found in colorData keeps the first label, so the first pair is highlighted
     * while currentColor keeps the value it was given.
     */
    private void initData() {
        String selectedColor = colorLabel[0];
        for (int i = 0; i < colorData.length; i++) {
            if (colorData[i].equals(currentColor)) {
                selectedColor = colorLabel[i];
            }
        }
        // Every one of the eight labels has a case, so exactly one pair ends up highlighted.
        switch (selectedColor) {
            case "黄色":
                changeStyle(vColorYellow, vYellow);
                break;
            case "深蓝":
                changeStyle(vColorDeepBlue, vDeepBlue);
                break;
            case "无":
                changeStyle(vColorNone, vNone);
                break;
            case "橙色":
                changeStyle(vColorOrange, vOrange);
                break;
            case "绿色":
                changeStyle(vColorGreen, vGreen);
                break;
            case "青色":
                changeStyle(vColorCyan, vCyan);
                break;
            case "蓝色":
                changeStyle(vColorBlue, vBlue);
                break;
            case "紫色":
                changeStyle(vColorPurple, vPurple);
                break;
        }
    }

    private void initWidget() {
        vColorNone = findViewById(R.id.imgbtn_color_none);
        vColorDeepBlue = findViewById(R.id.imgbtn_color_deep_blue);
        vColorOrange = findViewById(R.id.imgbtn_color_orange);
        vColorYellow = findViewById(R.id.imgbtn_color_yellow);
        vColorGreen = findViewById(R.id.imgbtn_color_green);
        vColorCyan = findViewById(R.id.imgbtn_color_cyan);
        vColorBlue = findViewById(R.id.imgbtn_color_blue);
        vColorPurple = findViewById(R.id.imgbtn_color_purple);

        vNone = findViewById(R.id.view_none);
        vDeepBlue = findViewById(R.id.view_deep_blue);
        vOrange = findViewById(R.id.view_orange);
        vYellow = findViewById(R.id.view_yellow);
        vGreen = findViewById(R.id.view_green);
        vCyan = findViewById(R.id.view_cyan);
        vBlue = findViewById(R.id.view_blue);
        vPurple = findViewById(R.id.view_purple);
    }

    /**
     * Each handler restyles its own pair and stores the code at the matching colorData index.
     * Nothing else is notified, so the window picks up the choice when it builds its result.
     */
    private void initAction() {
        vColorNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorNone, vNone);
                currentColor = colorData[0];
            }
        });
        vColorDeepBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorDeepBlue, vDeepBlue);
                currentColor = colorData[1];
            }
        });
        vColorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorOrange, vOrange);
                currentColor = colorData[2];
            }
        });
        vColorYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorYellow, vYellow);
                currentColor = colorData[3];
            }
        });
        vColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorGreen, vGreen);
                currentColor = colorData[4];
            }
        });
        vColorCyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorCyan, vCyan);
                currentColor = colorData[5];
            }
        });
        vColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorBlue, vBlue);
                currentColor = colorData[6];
            }
        });
        vColorPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStyle(vColorPurple, vPurple);
                currentColor = colorData[7];
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.color_picker_view, null);
        return convertView;
    }

    /**
     * Left empty; this view is driven by init, not by bound data.
     */
    @Override
    public void bindView(List<Entry<Integer, String>> data) {
    }

    /**
     * Resets all eight buttons and markers before selecting one, so an earlier choice never stays
     * highlighted. The reset must come first, because selecting first would be undone by it.
     */
    private void changeStyle(ImageButton imgBtn, View view) {
        vColorNone.setSelected(false);
        vColorDeepBlue.setSelected(false);
        vColorOrange.setSelected(false);
        vColorYellow.setSelected(false);
        vColorGreen.setSelected(false);
        vColorCyan.setSelected(false);
        vColorBlue.setSelected(false);
        vColorPurple.setSelected(false);

        vNone.setVisibility(View.GONE);
        vDeepBlue.setVisibility(View.GONE);
        vOrange.setVisibility(View.GONE);
        vYellow.setVisibility(View.GONE);
        vGreen.setVisibility(View.GONE);
        vCyan.setVisibility(View.GONE);
        vBlue.setVisibility(View.GONE);
        vPurple.setVisibility(View.GONE);

        imgBtn.setSelected(true);
        view.setVisibility(View.VISIBLE);
    }
}
