/*
 * A focusable popup with a delete button drops down from an anchor view and reports a press
 * through CallBack. getInstance returns a new object on each call. show stores the callback, sizes
 * the popup to a third of the display width, dims the activity window while it is open, and
 * restores full opacity when it is dismissed. onClick relies on show having set both the popup and
 * the callback.
 */
package cn.lorvebex.dfusionlibrary.widget.pop;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.lorvebex.dfusionlibrary.R;

public class DeletePopWindow implements View.OnClickListener {
    private final Activity activity;

    private DeletePopWindow(Activity activity) {
        this.activity = activity;
    }

    public static DeletePopWindow getInstance(Activity activity) {
        return new DeletePopWindow(activity);
    }

    /**
     * PopupWindow 对象
     */
    private PopupWindow mPopWindow;

    /**
     * 回调接口
     */
    private CallBack mCallBack;

    /**
     * 弹出框
     */
    public void show(View parent, CallBack callBack) {

        this.mCallBack = callBack;

        View popView = LayoutInflater.from(activity).inflate(R.layout.widget_delete_pop_window, null);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // The final true makes the popup focusable, so it receives touches and key events ahead of
        // the activity.
        mPopWindow = new PopupWindow(popView, width / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        // Touching outside closes the popup, which runs the dismiss listener and undoes the
        // dimming.
        mPopWindow.setOutsideTouchable(true);

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // alpha 0.8 fades the whole activity window while the popup is showing.
        lp.alpha = 0.8f;
        activity.getWindow().setAttributes(lp);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        // The x offset pushes the popup toward the right edge; on a 1080 px wide display the popup
        // is 360 px and is offset 720 px from the anchor's left edge.
        mPopWindow.showAsDropDown(parent, width - mPopWindow.getWidth(), 0);

        Button delete = (Button) popView.findViewById(R.id.pop_window_btn_delete);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.pop_window_btn_delete) {

            // Dismissing first restores the window alpha before the callback runs; mCallBack must
            // be non-null at this point.
            mPopWindow.dismiss();

            mCallBack.deleteItem();
        }
    }

    public interface CallBack {
        /**
         * 删除回调方法
         */
        void deleteItem();
    }

}
