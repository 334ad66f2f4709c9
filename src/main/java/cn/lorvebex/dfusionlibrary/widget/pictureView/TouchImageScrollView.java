/*
 * A ScrollView takes over a touch stream only when its own intercept check and a gesture check
 * both agree, so that mostly horizontal drags stay with its children. canScroll latches false once
 * a scroll step moves more sideways than vertically, and it resets on ACTION_UP.
 */
package cn.lorvebex.dfusionlibrary.widget.pictureView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TouchImageScrollView extends ScrollView {
    private GestureDetector mGestureDetector;
    private boolean canScroll;

    public TouchImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new ScrollDetector());
        this.canScroll = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }
        // && short-circuits, so the gesture detector only sees events that ScrollView itself would
        // intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    class ScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (canScroll) {
                // Example: distanceY 3 and distanceX 5 set canScroll false, and because the check
                // is then skipped, it stays false until the finger lifts.
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }

            return canScroll;
        }
    }
}
