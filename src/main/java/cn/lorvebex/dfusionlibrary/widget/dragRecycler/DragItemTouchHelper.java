/*
 * Handles dragging for a grid RecyclerView: it reorders the data list as an item is dragged,
 * enlarges the dragged item, and reports drag, delete-zone, move and delete events to a
 * DragListener. onSelectedChanged records the start position, and onMove swaps list entries and
 * records the latest target. getAnimationDuration marks the release and reports the move.
 * onChildDraw checks whether the item has reached the bottom edge and, once it is released there,
 * asks the listener to delete it. clearView or a delete then resets the shared state through
 * initData.
 */
package cn.lorvebex.dfusionlibrary.widget.dragRecycler;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class DragItemTouchHelper extends ItemTouchHelper.Callback {

    /**
     * Kept between calls: outside a GridLayoutManager, getMovementFlags returns whatever was set
     * before, starting at 0, which allows no movement.
     */
    private int dragFlags;
    private int swipeFlags;
    //是否已松手
    private boolean up;
    private DragListener dragListener;
    /**
     * onMove reorders this list in place; it has to be the list the adapter shows, or the
     * positions and the data fall out of step.
     */
    private List<DragPictureViewAdapter.Model> datas;
    private DragPictureViewAdapter adapter;

    //记录移动位置
    private int fromPosition = -1;
    private int toPosition = -1;

    DragItemTouchHelper(DragPictureViewAdapter adapter) {
        this.adapter = adapter;
    }

    void setDatas(List<DragPictureViewAdapter.Model> datas) {
        this.datas = datas;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // No drag starts on long press; a drag begins only through ItemTouchHelper.startDrag.
        return false;
    }

    //网格布局时允许四个方向拖拽
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    //当移动控件交换的时候:更新数据,通知适配器
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // These locals shadow the fields: fromPosition here is the position before this single
        // step, while the field keeps the position where the whole drag began.
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Positions at or past datas.size(), such as an add cell, are not moved, though true is
        // still returned.
        if(toPosition >= 0 && fromPosition >= 0 && toPosition < this.datas.size() && fromPosition < this.datas.size()) {
            //更新datas当中的数据
            if (fromPosition < toPosition) {//正序排列
                // Adjacent swaps shift the item one slot at a time. For example, moving from 0 to
                // 3 on [A,B,C,D] gives [B,C,D,A] rather than exchanging only A and D.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(this.datas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(this.datas, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            this.toPosition = toPosition;
        }
        return true;
    }

    //监听滑动
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    //当触摸松开的时候
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rebinding the item's old position restores its normal look after the drag.
        if (viewHolder.getOldPosition() != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(viewHolder.getOldPosition());
        }
        initData(viewHolder);
    }

    private void initData(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        if (null != dragListener) {
            dragListener.deleteState(false);
            dragListener.dragState(false);
        }
        // -1 marks that no drag is in progress, so moved() reports -1 for anything not recorded.
        fromPosition = -1;
        toPosition = -1;
        up = false;
    }

    /**
     * 判断拖拽的位置是否在删除区域
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(null == dragListener) {
            return;
        }

        // The item is in the delete zone when its downward offset reaches the gap between its
        // bottom and the RecyclerView's bottom. For example, with a height of 1000 and an item
        // bottom of 700, dY must be at least 300.
        if (dY > 0 && (dY >= recyclerView.getHeight() - viewHolder.itemView.getBottom()) ) {
            dragListener.deleteState(true);

            // up is set on release in getAnimationDuration, so deletion happens only on a frame
            // after the finger lifts over the zone; super is skipped for that frame.
            if (up) {
                dragListener.delete(viewHolder.getAdapterPosition());
                initData(viewHolder);
                return;
            }
        } else {
            // An invisible item view ends the drag state and drops the enlarged scale.
            if(View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                dragListener.dragState(false);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
            }
            dragListener.deleteState(false);
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * 选择状态发生改变的时候,处理ItemTouchHelper.ACTION_STATE_DRAG状态
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && null != dragListener) {
            dragListener.dragState(true);
            // Saved once per drag, while onMove keeps updating only toPosition, so moved() gets
            // the start and end of the whole drag.
            fromPosition = viewHolder.getAdapterPosition();
            viewHolder.itemView.setScaleX(1.1f);
            viewHolder.itemView.setScaleY(1.1f);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    //松手后获取回位动画时长的时候
    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // ItemTouchHelper asks for this duration when the item is released, so the flag and the
        // moved() call both mark the release; toPosition stays -1 if the item never changed place.
        up = true;
        if (null != dragListener) {
            dragListener.moved(fromPosition, toPosition);
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    interface DragListener {
        void deleteState(boolean delete);

        void dragState(boolean start);

        void moved(int fromPosition, int toPosition);

        void delete(int position);
    }
}
