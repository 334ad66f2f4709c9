/*
 * Custom view that paints a fixed processing message in bold, white, 50-pixel text, centered
 * horizontally in the view.
 */
package cn.lorvebex.dfusionlibrary.camera.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {


    private Paint mPaint = new Paint();

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setFakeBoldText(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Paint text size is in pixels, so the text does not scale with screen density.
        mPaint.setTextSize(50);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bound = new Rect();
        mPaint.getTextBounds("正在处理......",0,10,bound);
        // With center alignment the x value is the text's midpoint, but y is the baseline, so the
        // glyphs sit just above the vertical center.
        canvas.drawText("正在处理......", getWidth() / 2, getHeight() / 2, mPaint);

    }
}
