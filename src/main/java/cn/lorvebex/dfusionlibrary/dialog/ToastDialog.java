/*
 * Shows a short-duration Android toast with the given text in the given context.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 底部提示
 */
public class ToastDialog {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
