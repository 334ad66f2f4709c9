/*
 * Base class for the content shown inside a bottom window. createView inflates a layout and must
 * assign it to convertView, because findViewById searches only that view. The constructor keeps
 * the activity, but the Resources argument is not stored.
 */
package cn.lorvebex.dfusionlibrary.ui.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 窗口内容视图基类：createView 填充布局并赋给 convertView，bindView 绑定数据
 */
public abstract class BaseView<T> {

    protected Activity context;
    protected View convertView;

    public BaseView(Activity context, Resources resources) {
        this.context = context;
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindView(T data);

    /**
     * 在 convertView 中查找控件
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewById(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned. Calling this before convertView is set fails on null.
        return (V) convertView.findViewById(id);
    }
}
