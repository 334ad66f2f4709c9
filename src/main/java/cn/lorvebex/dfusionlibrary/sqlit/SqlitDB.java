/*
 * Copies a database file from assets to the directory path/dbName on first use and returns that
 * path for opening.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库文件
 */
public class SqlitDB {

    /**
     * 把 assets 中的数据库复制到 path 目录下（已存在则不复制）
     * @param context 上下文
     * @param path 数据库目录
     * @param dbName assets 中的数据库名称
     * @return 数据库文件路径
     */
    public static String openAssetsDb(Context context, String path, String dbName) {
        File file = new File(path, dbName);
        // An existing file is kept as it is, so a newer asset with the same name does not replace
        // an earlier copy.
        if (!file.exists()) {
            // Creates any missing parent directories so FileOutputStream can create the file.
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(dbName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int length;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // The error is only logged. The path below is returned either way.
                e.printStackTrace();
            }
        }
        return file.getPath();
    }
}
