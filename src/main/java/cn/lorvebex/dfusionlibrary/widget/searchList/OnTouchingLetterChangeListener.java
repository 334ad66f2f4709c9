package cn.lorvebex.dfusionlibrary.widget.searchList;

/**
 * 右侧　字母列表
 */
interface OnTouchingLetterChangeListener {
    /**
     * 滑动时字母
     *
     * @param s 字母
     */
    public void onTouchingLetterChanged(String s);
}
