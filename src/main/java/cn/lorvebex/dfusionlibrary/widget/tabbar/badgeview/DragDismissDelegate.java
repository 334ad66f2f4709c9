package cn.lorvebex.dfusionlibrary.widget.tabbar.badgeview;

/**
 * Single-method interface, so a lambda can serve as the delegate.
 */
public interface DragDismissDelegate {
    /**
     * 当 badgeable 被拖拽后要被取消掉时回调，需要由使用这个库的开发者在这个方法里把 badgeable 删除掉
     */
    void onDismiss(Badgeable badgeable);
}
