/*
 * Wraps a RecyclerView grid of check-result images in a LinearLayout. The XML constructor inflates
 * the grid layout and reads the column count, and onFinishInflate finds the RecyclerView. init
 * builds the grid manager, the spacing and a CheckResultAdapter with square cells. setData and
 * addData feed that adapter, so init has to run before either of them.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.check;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.tinnitussoundtherapy.R;

import java.util.ArrayList;
import java.util.List;

public class CheckResultViewList extends LinearLayout {

    private RecyclerView mRecyclerView;

    private CheckResultAdapter adapter;

    /**
     * The same list instance handed to the adapter, so addData appends to exactly what the adapter
     * shows.
     */
    private List<Object> data;

    private int columnNumber;

    private float textSize;

    private int textColor;

    public CheckResultViewList(Context context) {
        super(context);
        onFinishInflate();
    }

    public CheckResultViewList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.list_picture, this, true);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CheckResultViewList);
        // Column count comes from the columnNumber attribute and defaults to 2.
        columnNumber = a.getInteger(R.styleable.CheckResultViewList_columnNumber, 2);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.list_picture_recycler);
    }

    public void setData(List<Object> data) {
        this.data = data;
        adapter.setData(data);
    }

    /**
     * Starts a list if none was set, then passes it to the adapter again so the grid refreshes.
     */
    public void addData(String path) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(path);
        adapter.setData(data);
    }

    public void init(Activity activity) {
        int divider = DensityTool.dip2px(activity, 4);
        // Cell side is the screen width minus spacing, split across the columns. With two columns
        // the spacing is the RecyclerView padding (2 dividers) plus each item's left and right
        // offsets (4 dividers), six in all, matching 3 * 2 * divider. On a 1080px screen with a
        // 12px divider each cell is (1080 - 72) / 2 = 504px.
        int width = (getResources().getDisplayMetrics().widthPixels - 3 * columnNumber * divider) / columnNumber;

        mRecyclerView.setPadding(divider, divider, divider, divider);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columnNumber);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new CheckResultAdapter(activity);
        adapter.setHeight(width);
        adapter.setWidth(width);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(divider, divider, divider, divider);
            }
        });
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Takes effect only on a later init call, since the grid manager and the cell width are
     * computed there.
     */
    public void setColumnNumber(int number) {
        this.columnNumber = number;
    }
}
