/*
 * A vertical index bar draws each distinct first letter of a SearchModel list in equal-height
 * slots and reports the letter under the finger. setList rebuilds pinyin and redraws. onDraw and
 * dispatchTouchEvent divide the view height by the letter count in the same way, so a touch maps
 * to the slot drawn at that height. chooseIndex marks the highlighted slot, the nested listener is
 * called whenever the slot changes, and lifting the finger clears the highlight.
 */
package cn.lorvebex.dfusionlibrary.widget.searchList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 右侧 索引列表
 */
public class SearchSideBar extends View {

    /**
     * These are the distinct uppercase first letters, in the order they first appear in the list,
     * not sorted. Empty until setList is called.
     */
    private List<String> pinyin = new ArrayList<String>();

    /**
     * -1 means no letter is highlighted.
     */
    private int chooseIndex = -1;
    /**
     * The single Paint is reused for every letter and reset after each one, so the highlight style
     * never carries over.
     */
    private Paint paint = new Paint();

    private OnTouchingLetterChangeListener onTouchingLetterChangeListener;

    public SearchSideBar(Context context) {
        super(context);
    }

    public SearchSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setList(List<SearchModel> list) {
        init(list);
    }

    public void setOnTouchingLetterChangeListener(OnTouchingLetterChangeListener onTouchingLetterChangeListener) {
        this.onTouchingLetterChangeListener = onTouchingLetterChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pinyin == null || pinyin.size() == 0) {
            return;
        }

        int width = getWidth(); // 获取对应宽度
        int height = getHeight(); // 获取对应高度
        // Integer division: with a height of 530 and 26 letters each slot is 20 px, leaving 10 px
        // unused at the bottom.
        int size = height / pinyin.size();

        for (int i = 0; i < pinyin.size(); i++) {
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(28);
            //选中的状态
            if (i == chooseIndex) {
                // Only the chosen slot gets this color and fake bold.
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            //x坐标等于中间-字符串宽度的一半.
            float xPos = (width - paint.measureText(pinyin.get(i))) / 2;
            // The baseline sits at the bottom of slot i; a single letter fills the bar and is drawn
            // at its middle.
            float yPos = size * i + size;

            if (size == height) {
                yPos = height / 2;
            }
            canvas.drawText(pinyin.get(i), xPos, yPos, paint);
            paint.reset();//重置画笔
        }
    }


    /**
     * 触摸时回调对应的字母
     *
     * @param event 事件对象
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int oldChoose = chooseIndex;
        final OnTouchingLetterChangeListener listener = onTouchingLetterChangeListener;
        // Float division then truncation: with a height of 520, 26 letters and y = 130, 130 / 520
        // * 26 = 6.5 gives slot 6, the seventh letter. A touch above or below the bar, or an empty
        // letter list, yields an index that fails the range check below.
        final int c = (int) (event.getY() / getHeight() * pinyin.size());

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                /**
                 * 触摸消除
                 */
                chooseIndex = -1;
                invalidate();
                break;
            default:
                // Moving within the same slot fires no repeat callback; only a change of slot
                // reports a letter.
                if (oldChoose != c) {
                    if (c >= 0 && c < pinyin.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(pinyin.get(c));
                        }
                        chooseIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed here without calling super, so the bar keeps receiving the whole
        // gesture.
        return true;
    }

    /**
     * 列表搜索键
     */
    private void init(List<SearchModel> list) {
        // A fresh list replaces the old one; every model's getLetters must be non-empty, since
        // charAt(0) is read from it.
        pinyin = new ArrayList<String>();
        for (SearchModel model : list) {
            if (!exist(pinyin, model.getLetters().toUpperCase().charAt(0))) {
                pinyin.add(Character.toString(model.getLetters().toUpperCase().charAt(0)));
            }
        }
        invalidate();
    }

    /**
     * 判断元素是否存在
     *
     * @param list    数组
     * @param element 元素
     * @return boolean
     */
    private boolean exist(List<String> list, char element) {
        // Stored entries are single uppercase characters, so comparing first characters is a
        // whole-entry match.
        for (String item : list) {
            if (item.toUpperCase().charAt(0) == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * setOnTouchingLetterChangeListener accepts this nested type, so callers implement
     * SearchSideBar.OnTouchingLetterChangeListener.
     */
    public interface OnTouchingLetterChangeListener {
        public void onTouchingLetterChanged(String s);
    }
}
