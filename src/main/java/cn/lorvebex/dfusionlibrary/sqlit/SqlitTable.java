package cn.lorvebex.dfusionlibrary.sqlit;

import android.database.Cursor;

/**
 * 表记录取值
 */
public class SqlitTable {

    /**
     * 取当前记录某列的字符串值
     * @param cursor 游标
     * @param column 列名
     * @return 值
     */
    public static String valueString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
