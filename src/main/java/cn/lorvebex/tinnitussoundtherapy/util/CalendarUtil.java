/*
 * Decides whether a fling counts as a left or right swipe. The horizontal travel must exceed a
 * fifth of the screen width, and the magnitude of velocityX must exceed the full screen width. For
 * a 1080-pixel screen, that means more than 216 pixels of travel and a speed above 1080.
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import android.app.Activity;
import android.view.MotionEvent;

import cn.lorvebex.dfusionlibrary.tool.ScreenTool;

/*
 * 日历滑动手势的帮助类
 * */
public class CalendarUtil {
    /**
     * 某段时间内的滑动
     */
    public static boolean onFlingToLeft(Activity context, MotionEvent e1, MotionEvent e2, float velocityX) {
        int windowX = ScreenTool.getScreenWidth(context);
        int spaceMin = (int) (windowX * 0.2);

        // 从右向左滑动，最小距离的x
        return e1.getX() - e2.getX() > spaceMin && Math.abs(velocityX) > windowX;
    }

    /**
     * 某段时间内的滑动
     */
    public static boolean onFlingToRight(Activity context, MotionEvent e1, MotionEvent e2, float velocityX) {
        int windowX = ScreenTool.getScreenWidth(context);
        int spaceMin = (int) (windowX * 0.2);

        // 从左向右滑动，最小距离的x
        return e2.getX() - e1.getX() > spaceMin && Math.abs(velocityX) > windowX;
    }
}
