package cn.lorvebex.dfusionlibrary.ui.model;

/**
 * 键值对，窗口视图的数据类型参数
 */
public class Entry<K, V> {
}
