/*
 * Turns raw touch events on a RecyclerView into single-tap and long-press callbacks for each item.
 * Each event that reaches the touch-listener hooks is fed to a GestureDetectorCompat. Its inner
 * listener finds the child view under the touch point and passes that child's ViewHolder to the
 * abstract onItemClick or onItemLongClick.
 */
package cn.lorvebex.dfusionlibrary.widget.dragRecycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnDragRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetectorCompat mGestureDetector;

    /**
     * The detector is built from the RecyclerView's context and reports back through the inner
     * listener below.
     */
    public OnDragRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        //通过GestureDetectorCompat识别单击和长按操作
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    /**
     * 单击事件
     */
    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    /**
     * 长按事件
     */
    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The detector still sees every event, but returning false leaves the gesture to the
        // RecyclerView and its other listeners, such as an ItemTouchHelper that starts a drag.
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 单击事件
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap over padding or a gap between cells finds no child and produces no callback.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }
            // Returning true marks the tap as handled by the detector.
            return true;
        }

        /**
         * 长按事件
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press away from any cell is dropped in the same way as a tap.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemLongClick(vh);
            }
        }
    }
}
