package cn.lorvebex.dfusionlibrary.sqlit;

/**
 * SQL语句
 */
public class SqlitSQLString {

    /**
     * 查询表中全部记录
     * @param table 表名
     * @return SQL
     */
    public static String getSQLForSelect(String table) {
        return "SELECT * FROM " + table;
    }
}
