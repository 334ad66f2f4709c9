/*
 * Draws a loading spinner: a faint full circle with a white 100-degree arc that a value animator
 * turns once per second. startAnimation replaces any running animator with a new endless one; each
 * update sets the arc's start angle and requests a redraw. stopAnimation halts it. onMeasure
 * supplies the size, taking the smaller side so the ring stays round.
 */
package cn.lorvebex.dfusionlibrary.http;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularRing extends View {

    /**
     * Animator which solve all animation
     */
    private ValueAnimator mValueAnimator;


    /**
     * Width of the whole view
     */
    private float mWidth = 0;

    /**
     * Padding of the ring
     */
    private float mPadding = 0;

    /**
     * Which position to start draw arc
     */
    private float mStartAngle = 0;


    /**
     * Paint of the whole view,include background ring.
     */
    private Paint mPaint;


    public CircularRing(Context context) {
        this(context, null);
    }

    public CircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPain();
    }


    /**
     * startAnimation
     */
    public void startAnimation() {
        // Stopping first keeps an older animator from still updating the angle alongside the new
        // one.
        stopAnimation();
        startViewAnimation(0f, 1f, 1000);
    }

    /**
     * stopAnimation
     */
    public void stopAnimation() {
        // Does nothing until startAnimation has created an animator.
        if (mValueAnimator != null) {
            clearAnimation();
            mValueAnimator.setRepeatCount(1);
            mValueAnimator.cancel();
            mValueAnimator.end();
        }
    }


    /**
     * measure this view.
     * make sure all the size is okey.
     *
     * @param widthMeasureSpec  widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /*Make sure the width and height is the same*/
        if (getMeasuredWidth() > getMeasuredHeight()) {
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        // A padding of 5 is more than half the 8-pixel stroke, so the stroked ring stays inside
        // the square.
        mPadding = 5;
    }

    /**
     * Draw the animation view.
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Draw background ring
        mPaint.setColor(Color.argb(100, 255, 255, 255));
        // The center is (mWidth/2, mWidth/2), the middle of the top-left square; e.g. a 120 x 120
        // view draws a circle of radius 55 at (60, 60).
        float totalRadius = mWidth / 2;
        canvas.drawCircle(totalRadius, totalRadius, totalRadius - mPadding, mPaint);

        //draw ring
        mPaint.setColor(Color.WHITE);

        RectF rectf = new RectF(mPadding, mPadding
                , mWidth - mPadding, mWidth - mPadding);

        // Sweeps 100 degrees clockwise from mStartAngle, with 0 at the 3 o'clock position.
        canvas.drawArc(rectf, mStartAngle, 100, false, mPaint);
    }


    private void initPain() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8.0f);
    }


    private void startViewAnimation(float start, float end, long duration) {
        mValueAnimator = ValueAnimator.ofFloat(start, end);
        mValueAnimator.setDuration(duration);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        // Infinite repeats in RESTART mode keep the ring spinning until stopAnimation runs.
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A linear run from 0 to 1 over 1000 ms maps to 0 to 360 degrees; e.g. 0.25 at 250
                // ms gives a start angle of 90.
                float cVal = (float) animation.getAnimatedValue();
                mStartAngle = cVal * 360;
                invalidate();
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        if (!mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
    }

}
