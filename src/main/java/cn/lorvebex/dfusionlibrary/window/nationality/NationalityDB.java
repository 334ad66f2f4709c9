/*
 * Reads every "name" value from the "national" table of a database named national.db, through one
 * lazily created instance. getInstance builds that instance once, from the path
 * SqlitDB.openAssetsDb returns. getNames opens the SQLiteDatabase on demand, reads all rows and
 * closes it again, so no connection stays open between calls.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDB;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 民族信息DB
 */
public class NationalityDB {

    /** 民族表名 */
    private static final String TABLE_NAME = "national";
    /** 民族DB名称 */
    private static final String DB_NAME = "national.db";
    /** 单例对象 */
    private static NationalityDB instance;

    /**
     * 获取单例对象
     * @param context 上下文
     * @param path 数据库路径
     * @return 实例
     */
    public static synchronized NationalityDB getInstance(Context context, String path) {
        // Only the first call's context and path are used; later calls return that same instance
        // whatever they pass.
        if (instance == null) {
            instance = openDB(context, path);
        }
        return instance;
    }

    /********************************************************************************************************************/
    // 变量
    /********************************************************************************************************************/
    private Context mContext;
    private String mPath;
    /**
     * Holds the open connection, or null between getNames calls; openDB() fills it and closeDB()
     * clears it.
     */
    private SQLiteDatabase db;

    /********************************************************************************************************************/
    // 取得信息
    /********************************************************************************************************************/

    /**
     * 获取民族名称数组全部信息
     * @return 民族名称列表
     */
    public List<String> getNames() {
        // Reopens the database on each call, because the previous call closed it.
        openDB();
        List<String> list = new ArrayList<>();
        String SQL = SqlitSQLString.getSQLForSelect(TABLE_NAME);
        Cursor cursor = db.rawQuery(SQL, null);
        while (cursor.moveToNext()) {
            // One entry per row, in the order the select returns them; an empty table gives an
            // empty list.
            String name = SqlitTable.valueString(cursor, "name");
            list.add(name);
        }
        this.closeDB(cursor);
        return list;
    }

    private NationalityDB(Context context, String path) {
        this.mContext = context;
        this.mPath = path;
    }

    /********************************************************************************************************************/
    // 打开数据库
    /********************************************************************************************************************/
    private static NationalityDB openDB(Context context, String path) {
        // The path stored is the one openAssetsDb returns for the given path and national.db, not
        // the raw argument.
        String dbPath = SqlitDB.openAssetsDb(context, path, DB_NAME);
        return new NationalityDB(context, dbPath);
    }

    private void openDB() {
        if (db == null) {
            db = mContext.openOrCreateDatabase(mPath, Context.MODE_PRIVATE, null);
        }
    }

    private void closeDB(Cursor cursor) {
        cursor.close();
        db.close();
        // Setting the field to null lets the next openDB() see that it has to reopen.
        db = null;
    }
}
