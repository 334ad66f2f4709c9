/*
 * Activity base for bottom-sheet style windows with a title, return and forward buttons, and a
 * container filled by the subclass's BaseView. onCreate only sets the layout, and subclasses must
 * call initView, initData and initEvent in that order themselves. The forward button asks the
 * subclass to set the result and then finishes, while the return button only finishes.
 */
package cn.lorvebex.dfusionlibrary.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 底部窗口基类：标题、取消（返回）与确定（前进）按钮和内容视图 containerView。
 * 确定先调用 setResult() 再关闭，取消直接关闭不返回结果。
 */
public abstract class BaseViewBottomWindow<T, BV extends BaseView<T>> extends AppCompatActivity {

    protected Intent intent;
    protected Activity context;
    protected BV containerView;
    /** 内容高度（dp） */
    protected int contentHeight = 280;
    /** 内容文字大小（sp） */
    protected int contentTextSize = 16;

    protected TextView vTitle;
    protected TextView vReturn;
    protected TextView vForward;
    protected ViewGroup vContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // getActivity is abstract, so the subclass decides what context holds, and it is set
        // before the layout.
        context = getActivity();
        setContentView(R.layout.window_bottom);
    }

    public void initView() {
        vTitle = findViewById(R.id.window_bottom_title);
        vReturn = findViewById(R.id.window_bottom_return);
        vForward = findViewById(R.id.window_bottom_forward);
        vContainer = findViewById(R.id.window_bottom_container);

        vTitle.setText(getTitleName());
        if (getReturnName() != null) {
            vReturn.setText(getReturnName());
        }
        if (getForwardName() != null) {
            vForward.setText(getForwardName());
        }
        // 创建内容视图并放入容器
        containerView = createView();
        // The content view's own createView inflates the layout and wires its fields here, so
        // subclass data must be loaded after initView.
        vContainer.addView(containerView.createView(getLayoutInflater()));
    }

    public void initData() {
    }

    /**
     * The click handlers use the views found in initView, so initView must run first.
     */
    public void initEvent() {
        vReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that it reaches the caller of
                // startActivityForResult.
                setResult();
                finish();
            }
        });
    }

    /**
     * 在新线程中执行
     */
    public void runThread(String name, Runnable runnable) {
        new Thread(runnable, name).start();
    }

    /**
     * 在 UI 线程中执行
     */
    public void runUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * 确定时设置返回结果
     */
    protected abstract void setResult();

    protected abstract BV createView();

    public abstract String getTitleName();

    /** 为 null 时显示“确定” */
    public abstract String getForwardName();

    /** 为 null 时显示“取消” */
    public abstract String getReturnName();

    public abstract Activity getActivity();
}
