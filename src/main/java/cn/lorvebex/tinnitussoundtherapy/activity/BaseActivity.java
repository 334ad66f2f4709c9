/*
 * Base for the app's activities. It hides the support action bar, takes the back key out of the
 * default key handling and wires a title text and a back button by fixed view ids. It also sets
 * the status bar colour and icon style, and hides the soft keyboard when a touch lands outside the
 * focused text field. setTitle and initBack look up views in the layout, so they need
 * setContentView to have run first.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.tinnitussoundtherapy.R;

import java.util.Objects;

/**
 * Activity基类
 *
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if the theme has no support action bar, so every subclass
        // needs a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown and is reported as not handled; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置标题
     * @param title 标题
     */
    void setTitle(String title) {
        // Needs R.id.navigation_title in the layout; without it findViewById returns null and
        // setText throws.
        TextView titleWidget = findViewById(R.id.navigation_title);
        titleWidget.setText(title);
    }

    /**
     * 初始化返回按钮
     */
    protected void initBack() {
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置状态栏是否透明
     *
     * @param isBlack 黑色文字透明
     */
    protected void setStatusBarTranslucent(boolean isBlack) {
        // White unless isBlack; this colour is used only on the path for devices that are neither
        // Xiaomi nor Huawei.
        int result = getResources().getColor(R.color.colorCommonWhite);
        if (isBlack) {
            result = getResources().getColor(R.color.colorCommonBlack);
        }
        // Xiaomi and Huawei devices both go through setStatusBartTextForMiui, which changes
        // nothing when isBlack is false.
        if (DeviceTool.isXiaomi()) {
            setStatusBartTextForMiui(isBlack);
        } else if (DeviceTool.isHuawei()) {
            setStatusBartTextForMiui(isBlack);
        } else {
            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The fullscreen layout flag lets content draw under the status bar, and the light
            // flag asks for dark icons; both are set whatever isBlack is.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().setStatusBarColor(result);
            // Marking the content view's first child as fitting system windows pads it below the
            // status bar. If setContentView has not run yet there is no child, and this step is
            // skipped.
            ViewGroup mContentView = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
                ViewCompat.requestApplyInsets(mChildView);
            }
        }
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
    }

    /**
     * 设置状态栏是否透明(MUI)
     *
     * @param isBlack 黑色文字透明
     */
    private void setStatusBartTextForMiui(boolean isBlack) {
        // Draws the bar background and drops the translucent flag, so the light status bar flag
        // can give dark icons.
        if(isBlack) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 隐藏键盘用
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The focused view is read before super dispatches the touch, so focus has not yet moved
        // to the view that was tapped.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For every action other than ACTION_DOWN, this repeats the default activity dispatch: the
        // window's views first, then onTouchEvent if none of them handled it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 是否要隐藏键盘
     * @param v 视图
     * @param event 事件
     * @return 结果
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            // Bounds are in window coordinates. For example, left 20, top 100, width 200 and
            // height 50 give right 220 and bottom 150. A tap at (230, 120) is outside and returns
            // true, while a tap at (100, 120) is inside and returns false. The strict comparisons
            // count a tap exactly on an edge as outside.
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            /* 保留点击EditText的事件 */
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
